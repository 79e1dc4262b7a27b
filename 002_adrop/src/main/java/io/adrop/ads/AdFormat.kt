package io.adrop.ads

import io.adrop.ads.model.AdUnitFormat

/** The ad unit format, under the name the program's callers use; the enum is 001_io's AdUnitFormat. */
typealias AdFormat = AdUnitFormat
