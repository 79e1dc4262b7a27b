/*
 * Pairs a required auid string with a required code string as immutable input.
 */
package io.adrop.adrop_ads.graphql.type

data class OptInWalletTriggerInput(
  val auid: String,
  val code: String
)
