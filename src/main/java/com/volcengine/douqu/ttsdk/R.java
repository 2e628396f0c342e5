package com.volcengine.douqu.ttsdk;

public final class R {
   private R() {}
}
