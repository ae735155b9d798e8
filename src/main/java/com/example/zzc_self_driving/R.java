package com.example.zzc_self_driving;

public final class R {
}
