package com.calneno.flutter.common.utils.zzc_common_utils;

public final class R {
}
