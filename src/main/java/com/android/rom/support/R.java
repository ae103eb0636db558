package com.android.rom.support;

public final class R {
}
