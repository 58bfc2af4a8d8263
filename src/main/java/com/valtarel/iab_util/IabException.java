package com.valtarel.iab_util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * 
 */
public class IabException extends Exception {
   IabResult result;

   /**
    * Creates an exception with the given result and its message
    * 
    * @param result
    *           the result of the IAB operation
    */
   public IabException(final IabResult result) {
      // No cause is attached. The message comes from the result, which already includes the
      // response description.
      this(result, null);
   }

   /**
    * Creates an exception with the given code and message
    * 
    * @param response
    *           the server response
    * @param message
    *           the error message
    */
   public IabException(final int response, final String message) {
      this(new IabResult(response, message));
   }

   /**
    * Creates an exception with the given result body and underlying exception
    * 
    * @param result
    *           the result of the IAB operation
    * @param cause
    *           the underlying exception if any
    */
   public IabException(final IabResult result, final Exception cause) {
      // The result must not be null, because its message is read here before the field is
      // assigned.
      super(result.getMessage(), cause);
      this.result = result;
   }

   /**
    * Creates an exception with the given code, message, and underlying
    * exception
    * 
    * @param response
    *           the server response
    * @param message
    *           the error message
    * @param cause
    *           the underlying exception if any
    */
   public IabException(final int response, final String message, final Exception cause) {
      // The message is wrapped the same way as in IabResult, so the description of the code is
      // appended to it.
      this(new IabResult(response, message), cause);
   }

   /**
    * Gets the result of the IAB operation
    * 
    * @return the result of the IAB operation
    */
   public IabResult getResult() {
      return result;
   }
}
