/*
 * Carries one required auid string as an immutable data class input value.
 */
package io.adrop.adrop_ads.graphql.type

data class InitializeAppInput(
  val auid: String
)
