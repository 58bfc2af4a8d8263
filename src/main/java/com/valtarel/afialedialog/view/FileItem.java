package com.valtarel.afialedialog.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.paid.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import unnamed.FileItemClickListener;

/**
 * A view showing a single file with an icon and a label.
 */

public class FileItem extends LinearLayout {

	/*
	===========================================================
	Private attributes
	===========================================================
	*/
	
	private List<OnFileClickListener> listeners;
	
	/**
	 * The file this FileItem is associated with.
	 */
	private File file;
	
	/**
	 * Whether this file is selectable or not.
	 */
	private boolean selectable;
	
	/**
	 * An icon representing the file. The icon may differ whether it's a directory,
	 * selectable, etc.
	 */
	private ImageView iconView;
	
	/**
	 * A text showing the label of this file.
	 */
	private TextView labelView;
		
	/**
	 * A OnClickListener that will be called when the user clicks on the FileItem.
	 */
	private View.OnClickListener onClickListener = new FileItemClickListener(this);
	
	
	/*
	===========================================================
	Getters
	===========================================================
	*/

	/**
	 * Returns the item's selectable flag.
	 * @return The item's selectable flag.
	 */
	public static boolean isItemSelectable(FileItem item) 
	{
		// Static accessor reading the flag of the given item. The item must not be null.
		return item.selectable;
	}


	/**
	 * Returns the item's own listener list, not a copy. Changes made through it change the item's
	 * listeners.
	 */
	public static List getListeners(FileItem item)
	{
        return item.listeners;
    }

	
	/*
	===========================================================
	Constructors
	===========================================================
	*/
	
	/**
	 * Creates an instance with an empty file info panel.
	 * @param context The context
	 */
	public FileItem(Context context) {
		super(context);
		
		// The layout is attached to this item (attachToRoot true), so its views become children
		// here. Inflation must come before the findViewById calls, or they return null.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.daidalos_file_item, this, true);
		
		// The file stays null until setFile. updateAppearance treats a null file as a
		// non-directory.
		file = null;
		selectable = true;
		iconView = (ImageView) findViewById(R.id.afilechooser_file_item_icon);
		labelView = (TextView) findViewById(R.id.afilechooser_file_item_text);
		listeners = new LinkedList<>();
		// The whole item is the click target.
		setOnClickListener(onClickListener);
	}
	
	/**
	 * Creates an instance with a file.
	 * @param context The context
	 * @param file The file the item will be associated with.
	 */
	public FileItem(Context context, File file) {
		// This must run first so labelView exists before setFile calls setLabel.
		this(context); // Get back to the other constructor to include the layout
		
		setFile(file);
	}
	
	/**
	 * Creates an instance with a file and a label.
	 * @param context The context
	 * @param file The file the item will be associated with.
	 * @param label The label the panel will display
	 */
	public FileItem(Context context, File file, String label) {
		// Runs after setFile, so this label replaces the file name that setFile set.
		this(context, file); // Get back to the other constructor to include the layout
		
		setLabel(label);
	}

	/*
	===========================================================
	Setters
	===========================================================
	*/
	
	/**
	 * Sets the file this item is holding.
	 * @param file The file to add.
	 */
	public void setFile(File file)
	{
		// A null file is ignored, so the previous file, label and icon stay as they were.
		if (file == null)
			return;
		
		this.file = file;
		this.setLabel(file.getName());
		updateAppearance();
	}
	
	/**
	 * Returns the file the item refers to.
	 * @return The file the item refers to.
	 */
	public File getFile()
	{
		return file;
	}
	
	/**
	 * Sets the label this item will display.
	 * @param label The new label to display.
	 */
	public void setLabel(String label)
	{
		// A null label is shown as empty text.
		if (label == null)
			label = "";
		
		labelView.setText(label);
	}
	
	
	/**
	 * Returns whether this item can be clicked on or not.
	 * @return true if this item is selectable.
	 */
	public boolean isSelectable()
	{
		return selectable;
	}
	
	/**
	 * Sets whether this item must be clickable or not.
	 * @param isSelectable true if this item must be selectable.
	 */
	public void setSelectable(boolean isSelectable)
	{
		// Only the flag and the look change. The click listener stays attached.
		selectable = isSelectable;
		updateAppearance();
	}
	
	/**
	 * Updates the appearance of this FileItem depending on 
	 * its selectable state and whether it is a directory.
	 */
	private void updateAppearance()
	{
		int iconId;
		
		// There are three states: a selectable directory, a selectable non-directory (also used
		// when there is no file), and not selectable whatever the type.
		if (selectable)
			iconId = (file != null && file.isDirectory() ? R.drawable.folder : R.drawable.document);
		else
			iconId = R.drawable.document_gray;
		
		iconView.setImageDrawable(getResources().getDrawable(iconId));

		// Both selectable icons share one text color. The unselectable icon gets the other.
		if (iconId != R.drawable.document_gray) {
			labelView.setTextColor(getResources().getColor(R.color.file_item_label_selectable));
		}
		else {
			labelView.setTextColor(getResources().getColor(R.color.file_item_label_unselectable));
		}
	}

	/*
	===========================================================
	Listener methods
	===========================================================
	*/
	
	/**
	 * Adds a listener that will be called when a click happens on this FileItem.
	 * @param listener The listener to be added.
	 */
	public void addListener(OnFileClickListener listener)
	{
		// Duplicates are kept, so adding the same listener twice stores it twice.
		listeners.add(listener);
	}
	
	/**
	 * Removes a listener that was previously added.
	 * @param listener The listener to remove.
	 */
	public void removeListener(OnFileClickListener listener)
	{
		// Only the first matching entry is removed.
		listeners.remove(listener);
	}
	
	/**
	 * Removes all listeners.
	 */
	public void removeAllListeners()
	{
		listeners.clear();
	}

	/**
	 * An interface that can be used to listen for click events over a FileItem
	 */
	public interface OnFileClickListener {
		void onClick(FileItem fileItem);
	}

}
