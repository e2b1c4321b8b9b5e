/*
 * Sets up a RestTemplate-backed client for the realtime service and runs each request through a
 * network check and uniform error wrapping. The owner assigns ctx and srv and then calls init().
 * init() sets the root URL, installs the base class's default error handler and request factory,
 * and registers one interceptor that sets the Accept header. callLambda hands the service to a
 * lambda and turns any failure into a RestServiceException.
 */
package no.syrorix.mobillett.api

import android.content.Context
import android.os.Build
import android.util.Log

import java.io.IOException

import no.syrorix.android.restserviceutils.RestServiceAPI
import no.syrorix.android.restserviceutils.RestServiceRequestInterceptor
import no.syrorix.android.restserviceutils.exceptions.RestServiceException
import no.syrorix.mobillett.R

import org.springframework.http.HttpRequest
import org.springframework.http.MediaType
import org.springframework.http.client.ClientHttpRequestExecution
import org.springframework.http.client.ClientHttpResponse
import org.springframework.web.client.RestTemplate

open class RealtimeApi : RestServiceAPI<RealtimeService>() {
     /**
      * Must be assigned, like srv, before init() or callLambda, because the overridden getters
      * below read them directly.
      */
     lateinit var ctx: Context

     lateinit var srv: RealtimeService

     override fun getRestTemplate(): RestTemplate {
        return service.restTemplate
    }

     override fun getContext(): Context {
        return ctx
    }

    override fun getService(): RealtimeService {
        return srv
    }

     protected open fun init() {
        service.setRootUrl(context.getString(R.string.realtime_api_url))

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Old Android versions close the connection after each request
            service.setHeader("Connection", "Close")
        }

        setDefaultErrorHandler()
        setDefaultRequestFactory()

        val apiRequestInterceptor = object : RestServiceRequestInterceptor(this) {
            @Throws(IOException::class)
            override fun intercept(request: HttpRequest, data: ByteArray, execution: ClientHttpRequestExecution): ClientHttpResponse {
                request.headers.accept = listOf(MediaType.parseMediaType("application/json; version=1"))
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    request.headers.add("Connection", "Close")
                }
                return super.intercept(request, data, execution)
            }
        }

        // Assigning a new list replaces any interceptors already on the template, leaving only
        // this one.
        restTemplate.interceptors = listOf(apiRequestInterceptor)
    }

     @Throws(RestServiceException::class)
     fun <T> callLambda(call: (RealtimeService) -> T): T {
        try {
            checkNetwork()
            return call(getService())

        } catch (e: Exception) {
            // Exceptions without a message are not logged but are still wrapped, and so are
            // failures thrown by checkNetwork().
            e.message?.let { Log.e("API", it) }
            throw RestServiceException.getInstance(e)
        }
    }

}
