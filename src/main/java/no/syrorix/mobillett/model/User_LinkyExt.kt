/*
 * Extension functions on User that look up typed links by relation name, for the payment channels
 * collection, the parent user, the tickets collection and the terms acceptance action; each lookup
 * can throw NoSuchLinkException when the link is absent.
 */
package no.syrorix.mobillett.model

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException
import no.syrorix.android.restserviceutils.resource.Link

@Throws(NoSuchLinkException::class)
fun User.getPaymentChannelsLink(): Link<ResourceCollection_PaymentChannel> {
    return getLink(ResourceCollection_PaymentChannel::class.java, "paymentChannels")
}

@Throws(NoSuchLinkException::class)
fun User.getParentUserLink(): Link<ParentUser> {
    return getLink(ParentUser::class.java, "parentUser")
}

@Throws(NoSuchLinkException::class)
fun User.getTicketsLink(): Link<ResourceCollection_Ticket> {
    return getLink(ResourceCollection_Ticket::class.java, "tickets")
}

/**
 * Uses the untyped getLink overload, so the returned link carries Any as its resource type rather
 * than a model class.
 */
@Throws(NoSuchLinkException::class)
fun User.getAccepttermsLink(): Link<Any> {
    return getLink("acceptterms")
}
