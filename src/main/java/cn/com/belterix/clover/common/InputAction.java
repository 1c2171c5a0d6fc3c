/*
 * Names input actions, with each constant mapping to a fixed string through getActionValue.
 */
package cn.com.belterix.clover.common;

public enum InputAction {
	ACTION_AT() {
		@Override
		public String getActionValue() {
			return "at";
		}
	},
	ACTION_UPLOAD_VIDEO {
		@Override
		public String getActionValue() {
			return "upload_video";
		}
	},
	ACTION_AT_OTHER {
		@Override
		public String getActionValue() {
			return "at_other";
		}
	},
	ACTION_UPLOAD_DOC {
		@Override
		public String getActionValue() {
			return "upload_doc";
		}
	},
	ACTION_JUMP_GROUP_FILE {
		@Override
		public String getActionValue() {
			return "group_file";
		}
	},
	ACTION_JUMP_GROUP_ALBUM {
		@Override
		public String getActionValue() {
			return "group_album";
		}
	},
	ACTION_JUMP_GROUP_NOTICE {
		@Override
		public String getActionValue() {
			return "group_NOTICE";
		}
	},
	ACTION_RECORD_MOVE {
		@Override
		public String getActionValue() {
			return "record_move";
		}
	},
	ACTION_1 {
		@Override
		public String getActionValue() {
			return "action1";
		}
	},
	ACTION_2 {
		@Override
		public String getActionValue() {
			return "action2";
		}
	},
	ACTION_3 {
		@Override
		public String getActionValue() {
			return "action3";
		}
	};

	/**
	 * Every constant overrides this, and the string differs from the constant's name, e.g.
	 * ACTION_JUMP_GROUP_NOTICE returns group_NOTICE, so code comparing values must use the exact
	 * text with its case.
	 */
	public abstract String getActionValue();
	
}
