/*
 * Marker annotation kept at runtime so reflection can see it on API methods such as
 * AuthApi.getToken.
 */
package com.norralia.android.senelooks.network.annotation

@Retention(
	AnnotationRetention.RUNTIME
)
annotation class Gson
