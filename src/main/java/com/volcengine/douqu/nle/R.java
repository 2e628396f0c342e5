package com.volcengine.douqu.nle;

public final class R {
   private R() {}
}
