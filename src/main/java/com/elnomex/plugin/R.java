package com.elnomex.plugin;

public final class R {}
