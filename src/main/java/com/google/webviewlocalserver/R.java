package com.google.webviewlocalserver;

public final class R {
}
