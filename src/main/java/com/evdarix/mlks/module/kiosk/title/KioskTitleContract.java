/*
 * Declares the contract between a presenter and a view for a title's issue list. The presenter
 * receives the version id, lifecycle calls (start, stop, pause, resume, release) and issue
 * actions. The view receives Realm result sets of issues and versions, plus loading, refreshing,
 * offline and picker states.
 */
package com.evdarix.mlks.module.kiosk.title;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCVersion;

import io.reactivex.Observable;
import io.realm.RealmResults;

public interface KioskTitleContract
{
	interface Presenter
	{
		void setVersionId(String versionId);
		void start();
		void stop();
		void loadIssues();
		void release();
		Observable<Info> loadVersionInfo(String titleId);
		void markIssueRead(KCIssue issue);
		void openIssue(KCIssue issue);
		void selectVersion(KCVersion version);
		void refresh();
		void pause();
		void resume();
	}

	interface View
	{
		void notifyDataChanged();

		void clearIssues();

		void appendIssues(RealmResults<KCIssue> issues);

		void showOfflineState(boolean isOffline);

		void showVersions(RealmResults<KCVersion> versions, int selected);

		void setLoading(boolean loading);

		void setRefreshing(boolean refresh);

		void setPickerState(boolean enabled, boolean visible);

		void showIssues(RealmResults<KCIssue> issues);

		void showError();

		void updateIssueState(KCIssue issue, boolean removed);

		void hideLoading();
	}

	/**
	 * Immutable value emitted by loadVersionInfo. The constructor takes kind, label, count, which
	 * is not the order the fields are declared in.
	 */
	final class Info
	{
		private final int kind;

		private final int count;

		private final String label;

		public Info(int kind, String label, int count)
		{
			this.kind = kind;
			this.label = label;
			this.count = count;
		}

		public int getKind()
		{
			return kind;
		}

		public String getLabel()
		{
			return label;
		}

		public int getCount()
		{
			return count;
		}
	}
}
