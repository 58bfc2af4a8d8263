/*
 * Holds the fields of one sync log entry, which JSONFileLogger writes as a JSON object with one
 * key per getter.
 */
package com.valtarel.anemomind;

public class SyncLogEvent
{
	private String boatId;
	private String authorId;
	private boolean success;
	private String comment;
	private String filename;
	private Long timestamp;
	
	/**
	 * Takes the author id before the boat id, the reverse of the field order, so callers must pass
	 * them in this order.
	 */
	public SyncLogEvent(String author_id, String boat_id, boolean success, String comment, String filename, Long timestamp)
	{
		this.boatId=boat_id;
		this.authorId=author_id;
		this.success=success;
		this.comment=comment;
		this.filename=filename;
		this.timestamp=timestamp;
	}
	
	/**
	 * Leaves every String and the timestamp null and success false until the setters run.
	 */
	public SyncLogEvent()
	{
		
	}
	
	public String getBoat_id()
	{
		return boatId;
	}

	public String getAuthor_id()
	{
		return authorId;
	}	
	
	public boolean isSuccess()
	{
		return success;
	}	
	
	public String getComment()
	{
		return comment;
	}	
	
	public String getFilename()
	{
		return filename;
	}	
	
	public Long getTimestamp()
	{
		return timestamp;
	}
	
	public void setBoat_id(String _boat_id)
	{
		boatId=_boat_id;
	}

	public void setAuthor_id(String _author_id)
	{
		authorId=_author_id;
	}	
	
	public void setSuccess(boolean _success)
	{
		success=_success;
	}	
	
	public void setComment(String _comment)
	{
		comment=_comment;
	}	
	
	public void setFilename(String _filename)
	{
		filename=_filename;
	}	
	
	public void setTimestamp(Long _timestamp)
	{
		timestamp=_timestamp;
	}	
	
}
