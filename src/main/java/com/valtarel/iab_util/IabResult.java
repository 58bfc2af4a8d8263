package com.valtarel.iab_util;

/**
 * Represents the result of an in-app billing operation. A result is composed of
 * a response code (an integer) and possibly a message (String). You can get
 * those by calling {@link #getResponse} and {@link #getMessage()},
 * respectively. You can also inquire whether a result is a success or a
 * failure by calling {@link #isSuccess} and {@link #isFailure()}.
 */
public class IabResult {
   int response;
   String message;

   /**
    * Create a result with the given response code and message
    * 
    * @param response
    *           the server response
    * @param message
    *           the associated message if any
    */
   public IabResult(final int response, final String message) {
      this.response = response;
      // A null, empty or whitespace-only message is replaced by the description of the code. Any
      // other message keeps its text and gets " (code: <description>)" appended, so getMessage()
      // never returns the caller's bare string.
      if (message == null || message.trim().length() == 0) {
         this.message = IabHelper.getResponseDesc(response);
      } else {
         this.message = message + " (code: " + IabHelper.getResponseDesc(response) + ")";
      }
   }

   /**
    * Gets the response code
    * 
    * @return the response code
    */
   public int getResponse() {
      return response;
   }

   /**
    * Gets the message
    * 
    * @return the message associated with the response code
    */
   public String getMessage() {
      return message;
   }

   /**
    * True if the response is 0, indicating a success, false otherwise.
    * 
    * @return true if it was a success
    */
   public boolean isSuccess() {
      // Only 0 counts as success. Every other code, including negative ones, is a failure.
      return response == 0;
   }

   /**
    * Checks for failure
    * 
    * @return true if not a success
    */
   public boolean isFailure() {
      return !isSuccess();
   }

   @Override
   public String toString() {
      return "IabResult: " + getMessage();
   }
}
