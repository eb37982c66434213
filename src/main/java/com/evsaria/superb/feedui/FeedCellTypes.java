/*
 * Defines two independent int sequences, logical cell types and view types, each numbered upward
 * from 11000 in declaration order.
 */
package com.evsaria.superb.feedui;

public class FeedCellTypes {

	/**
	 * Denotes a logical Cell type registered to the
	 * CellRegistry
	 */
	public static class CellTypes {
		/**
		 * Must stay declared above the constants, which are initialized in textual order:
		 * USER_CELL 11000, TEXT_CELL 11001, COUNT_CELL 11002.
		 */
		private static int nextType = 11000;

		public static final int USER_CELL = nextType++;
		public static final int TEXT_CELL = nextType++;
		public static final int COUNT_CELL = nextType++;
	}

	/**
	 * Denotes a view type registered to the
	 * ViewHolderRegistry
	 */
	public static class FeedViewTypes {
		/**
		 * Starts at the same value as CellTypes, so values repeat across the two classes
		 * (USER_CELL and ARTICLE_VIEW are both 11000); here ARTICLE_VIEW through
		 * BUTTON_BANNER_SECONDARY run from 11000 to 11008.
		 */
		private static int nextType = 11000;

		public static final int ARTICLE_VIEW = nextType++;
		public static final int VIDEO_VIEW = nextType++;
		public static final int ATLAS_VIEW = nextType++;
		public static final int USER_VIEW = nextType++;
		public static final int TEXT_VIEW = nextType++;
		public static final int COUNT_VIEW = nextType++;
		public static final int ITEM_VIEW = nextType++;
		public static final int BUTTON_BANNER_PRIMARY = nextType++;
		public static final int BUTTON_BANNER_SECONDARY = nextType++;
	}
}
