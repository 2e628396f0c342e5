package com.renbetor.publish;

public final class R {
   private R() {}
   public static final class color {
      public static final int player_background;
      static {
         player_background = 2131099968;
      }
      private color() {}
   }
   public static final class string {
      public static final int talnenor_authentication_failed;
      public static final int talnenor_authentication_file_format_error;
      public static final int talnenor_default_download_service = 2131821807;
      public static final int talnenor_edit_export_failed = 2131821811;
      public static final int talnenor_file_not_found;
      public static final int effect_api_host;
      public static final int effect_api_host_boe;
      static {
         talnenor_authentication_failed = 2131821789;
         talnenor_authentication_file_format_error = 2131821790;
         talnenor_file_not_found = 2131821839;
         effect_api_host = 2131822188;
         effect_api_host_boe = 2131822189;
      }
      private string() {}
   }
}
