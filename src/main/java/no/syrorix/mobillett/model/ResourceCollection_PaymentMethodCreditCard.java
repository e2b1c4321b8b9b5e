/*
 * Concrete, non-generic ResourceCollection of PaymentMethodCreditCard, usable where a class token
 * is needed.
 */
package no.syrorix.mobillett.model;

import no.syrorix.android.restserviceutils.resource.ResourceCollection;

public class ResourceCollection_PaymentMethodCreditCard extends ResourceCollection<PaymentMethodCreditCard> {
}
