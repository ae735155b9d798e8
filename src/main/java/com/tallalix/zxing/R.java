package com.tallalix.zxing;

public final class R {

	public static final class id {
		
		private id() { }

		public static final int restart_preview = 2131297998;
		public static final int decode = 2131296875;
		public static final int decode_succeeded = 2131296877;
		public static final int decode_failed = 2131296876;
		public static final int quit = 2131297950;
	}
}
