/*
 * Holds static Lazy handles, each built from a provider singleton, for app, device, screen,
 * network, locale, time zone, signing and advertising details. It also holds the class logger and
 * a mutable backfill SDK version. The static block only wraps the providers; no provider runs
 * until its Lazy is first read.
 */
package io.adrop.ads;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lazily initialized values shared across the SDK.
 *
 * Each value is created through Kotlin's [LazyKt.lazy] on first access and cached afterwards.
 */
public abstract class LazyServiceRegistry {

    @NotNull
    public static final TagLogger classLogger;
    /**
     * Every Lazy here is raw-typed, so a read gives Object and the caller casts it to the
     * provider's result type.
     */
    public static final Lazy deviceInfoJson;
    public static final Lazy platformName;
    public static final Lazy packageName;
    public static final Lazy versionName;
    public static final Lazy appDebuggable;
    public static final Lazy osVersion;
    public static final Lazy apiLevel;
    public static final Lazy deviceModel;
    public static final Lazy screenWidthDp;
    public static final Lazy screenHeightDp;
    public static final Lazy manufacturer;
    public static final Lazy userAgent;
    public static final Lazy networkOperator;
    public static final Lazy networkOperatorName;
    public static final Lazy defaultLocale;
    public static final Lazy timeZoneId;
    public static final Lazy timeZoneOffset;
    public static final Lazy signingCertFingerprint;
    public static final Lazy advertisingId;

    /**
     * The only mutable field in this class. It starts null, and nothing here assigns it.
     */
    @Nullable
    public static String backfillSdkVersion;

    static {
        // The logger is built first and tagged with this class, before any Lazy is created.
        classLogger = new TagLogger(LazyServiceRegistry.class);
        // LazyKt.lazy without a mode uses synchronized initialization, so each provider runs at
        // most once even when first reads race. If a provider throws, the value stays unset and
        // the next read runs it again.
        deviceInfoJson = LazyKt.lazy(DeviceInfoJsonProvider.INSTANCE);
        platformName = LazyKt.lazy(PlatformNameProvider.INSTANCE);
        packageName = LazyKt.lazy(PackageNameProvider.INSTANCE);
        versionName = LazyKt.lazy(VersionNameProvider.INSTANCE);
        appDebuggable = LazyKt.lazy(AppDebuggableChecker.INSTANCE);
        osVersion = LazyKt.lazy(OsVersionProvider.INSTANCE);
        apiLevel = LazyKt.lazy(ApiLevelProvider.INSTANCE);
        deviceModel = LazyKt.lazy(DeviceModelProvider.INSTANCE);
        screenWidthDp = LazyKt.lazy(ScreenWidthDp.INSTANCE);
        screenHeightDp = LazyKt.lazy(ScreenHeightDp.INSTANCE);
        manufacturer = LazyKt.lazy(ManufacturerProvider.INSTANCE);
        userAgent = LazyKt.lazy(UserAgentProvider.INSTANCE);
        networkOperator = LazyKt.lazy(NetworkOperatorProvider.INSTANCE);
        networkOperatorName = LazyKt.lazy(NetworkOperatorNameProvider.INSTANCE);
        defaultLocale = LazyKt.lazy(DefaultLocaleProvider.INSTANCE);
        timeZoneId = LazyKt.lazy(TimeZoneIdProvider.INSTANCE);
        timeZoneOffset = LazyKt.lazy(TimeZoneOffsetProvider.INSTANCE);
        signingCertFingerprint = LazyKt.lazy(SigningCertFingerprintProvider.INSTANCE);
        advertisingId = LazyKt.lazy(AdvertisingIdFetcher.INSTANCE);
    }

}
