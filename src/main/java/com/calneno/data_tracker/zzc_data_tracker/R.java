package com.calneno.data_tracker.zzc_data_tracker;

public final class R {
}
