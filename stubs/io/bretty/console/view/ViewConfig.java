/*
 * Stand-in for the console-view library io.bretty.console.view (served by no registry).
 * Own code, written from what EWN_SettingFile calls: the texts a view prints.
 */
package io.bretty.console.view;

public class ViewConfig {
	private final String actionSuccessfulMessage;

	private ViewConfig(String actionSuccessfulMessage) {
		this.actionSuccessfulMessage = actionSuccessfulMessage;
	}

	String getActionSuccessfulMessage() {
		return actionSuccessfulMessage;
	}

	public static class Builder {
		private String actionSuccessfulMessage = "Done";

		public Builder setActionSuccessfulMessage(String message) {
			this.actionSuccessfulMessage = message;
			return this;
		}

		public ViewConfig build() {
			return new ViewConfig(actionSuccessfulMessage);
		}
	}
}
