/*
 * Generic callback that receives an ad of type T together with its AdropAdValue.
 */
package io.adrop.ads.model

interface AdropPaidEventListener<T> {
    fun onPaidEvent(ad: T, value: AdropAdValue)
}
