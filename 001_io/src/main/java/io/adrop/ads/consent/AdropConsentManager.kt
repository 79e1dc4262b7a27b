package io.adrop.ads.consent
