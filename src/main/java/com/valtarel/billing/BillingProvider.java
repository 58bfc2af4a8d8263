/*
 * Supplies a BillingManager to code that needs in-app billing.
 */
package com.valtarel.billing;

public interface BillingProvider
{
    BillingManager getBillingManager();
}
