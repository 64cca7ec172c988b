/*
 * Shows the files and folders found by a storage scan as a list, one folder level at a time,
 * starting at the scan root taken from AnalyseService. On create it either starts AnalyseService
 * and GetPoemService or, when the service is not idle, runs a DataLoader. runAnalysis takes the
 * entries in groupedFiles whose parent is currentPath, sorts them and swaps them into items, which
 * SizeAdapter draws. Background work reaches the UI only through postWhat and postMessage, whose
 * message codes the handler turns into toolbar status text, row removal, a service start, an error
 * dialog or a scroll restore. The flags loading, busy, analysing and selectMode decide what back,
 * the menu and the two buttons do.
 */
package com.telvevo.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cleaner.core.activity.ApplyScrollListener;
import app.cleaner.core.activity.DataLoader;
import app.cleaner.core.activity.DeleteFabListener;
import app.cleaner.core.activity.FabShowcaseListener;
import app.cleaner.core.activity.ItemClickListener;
import app.cleaner.core.activity.ItemLongClickListener;
import app.cleaner.core.activity.ImageClickListener;
import app.cleaner.core.activity.CheckClickListener;
import app.cleaner.core.activity.ItemPostRunnable;
import app.cleaner.core.activity.NavigationListener;
import app.cleaner.core.activity.RefreshClickListener;
import app.cleaner.core.activity.RefreshShowcaseListener;
import app.cleaner.core.activity.ReceiverCallback;
import app.cleaner.core.activity.ScanTask;
import app.cleaner.core.activity.ToolbarClickListener;
import com.telvevo.app.app.BaseActivity;
import app.cleaner.core.model.AppInfo;
import app.cleaner.core.model.FileItem;
import app.cleaner.core.task.LoadTask;
import com.telvevo.app.receiver.IntervalReceiver;
import app.cleaner.core.util.FileTypes;
import app.cleaner.core.util.ItemSorter;
import com.telvevo.app.utils.BroadcastUtils;
import com.telvevo.app.utils.LogUtils;
import app.cleaner.core.util.PackageUtils;
import com.telvevo.app.utils.SettingsHelper;
import com.telvevo.app.utils.AppUtils;
import com.telvevo.app.utils.ApkUtils;
import com.telvevo.app.utils.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

import com.telvevo.app.R;
import com.telvevo.app.services.AnalyseService;
import com.telvevo.app.services.GetPoemService;
import com.telvevo.app.views.CheckableLayout.CheckableLinearLayout;
import com.telvevo.app.views.ProgressBar.SquareProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

/**
 * All screen state is kept in public fields, so the listener and task objects that receive this
 * activity can reach it directly.
 */
public class AnalyseSizeActivity extends BaseActivity {
	public Toolbar toolbar;
	public CoordinatorLayout rootLayout;
	public ProgressBar progressBar;
	public LinearLayout emptyView;
	public FloatingActionButton fab;
	public FloatingActionButton deleteFab;
	public RecyclerView recyclerView;
	public SizeAdapter adapter;

	/**
	 * Holds the DataLoader started by onCreate or loadData, which is the task the back
	 * confirmation cancels; runAnalysis runs its own anonymous task and never stores it here.
	 */
	public LoadTask loadTask;
	public SettingsHelper prefs;
	public IntervalReceiver receiver;

	/**
	 * Read once when the instance is created, so later changes to AnalyseService.rootPath do not
	 * move this screen's root.
	 */
	public String rootPath = AnalyseService.rootPath;
	/**
	 * Folder whose direct children are listed; onCreate sets it to rootPath, and each back step
	 * moves it to its parent.
	 */
	public String currentPath = "";
	/**
	 * Row that message 102 scrolls back to once a listing finishes.
	 */
	public int scrollPosition = 0;
	public int selectedCount = 0;

	/**
	 * Mirrors the progress bar through progressing(), so while the bar shows, back asks for
	 * confirmation before leaving.
	 */
	public boolean analysing = false;
	/**
	 * True for the whole of a runAnalysis call, from start until onSuccess or onError; back does
	 * nothing meanwhile.
	 */
	public boolean loading = false;
	/**
	 * Back does nothing while this is true.
	 */
	public boolean busy = false;
	public boolean fabShown = false;
	public boolean deleteFabShown = false;
	/**
	 * While true, a non-empty selection does not show the delete button, though an empty selection
	 * still hides it.
	 */
	public boolean selectionLocked = false;
	public boolean selectMode = false;

	/**
	 * One-shot guard so runAnalysis posts message 105 at most once per activity instance; it is
	 * never reset.
	 */
	public boolean serviceStarted = false;
	public TextView wordView;
	public TextView authorView;

	/**
	 * Static, so it is shared by every instance; runAnalysis zeroes it and then adds the size of
	 * each child of currentPath it keeps.
	 */
	public static BigInteger totalSize = BigInteger.ZERO;

	public BigInteger sizeSum = BigInteger.ZERO;

	/**
	 * Keyed by folder depth. MultiValuedMap.get returns an empty collection for a missing key, so
	 * a depth with no entries gives an empty listing rather than a null.
	 */
	public MultiValuedMap<Integer, FileItem> groupedFiles =
			new ArrayListValuedHashMap<>();

	/**
	 * Replaced as a whole by runAnalysis, changed in place by message 104 and by selection;
	 * SizeAdapter reads it for its count and rows.
	 */
	public List<FileItem> items = new ArrayList<FileItem>();

	public Context context = this;

	/**
	 * Created on the main thread, so messages posted from background work run here on the UI
	 * thread. msg.obj is only read for 100 (percent), 104 (an Integer index) and 500 (an error
	 * text).
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 95:
					setToolbarTitle(str(context, R.string.activity_analyse_getting));
					break;
				case 100:
					setToolbarTitle(str(context, R.string.activity_main_analyse_size) + " " + msg.obj + "%");
					break;
				// After removal every row is rebound, because each row's listeners hold the index
				// it had when bound; without the rebind, rows below the removed one would act on
				// the wrong item.
				case 104:
					int i = (int) msg.obj;
					items.remove(i);
					adapter.notifyItemRemoved(i);
					adapter.notifyItemRangeChanged(0, items.size());
					break;
				// Starts GetPoemService; runAnalysis posts this once after its loop has run for
				// five seconds.
				case 105:
					startService(new Intent(context, GetPoemService.class));
					break;
				case 101:
					setToolbarTitle(str(context, R.string.activity_analyse_handling));
					break;
				case 103:
					setToolbarTitle(str(context, R.string.activity_analyse_sorting));
					break;
				case 106:
					setToolbarTitle(str(context, R.string.activity_analyse_deleting));
					break;
				case 500:
					showErrorDialog(context, (String) msg.obj);
					break;
				// An empty title falls back to the default title resource, and the list returns to
				// the saved scroll position.
				case 102:
					setToolbarTitle("");
					recyclerView.scrollToPosition(scrollPosition);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Resets the title, shows progress and hands the scan to ScanTask.
	 */
	public static void startAnalysis(AnalyseSizeActivity activity) {
		activity.setToolbarTitle("");
		activity.progressing(true);
		new ScanTask(activity).execute();
	}

	public static void handleBackFromActivity(AnalyseSizeActivity activity) {
		activity.handleBack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 6 is also the request code used when starting SubmitActivity from the context menu; a
		// null intent throws inside the try and is ignored, leaving submitting unchanged.
		if (resultCode == 6) {
			try {
				if (data.hasExtra("mark_msg")) {
					String result = data.getStringExtra("mark_msg");
					if (!result.isEmpty()) {
						showSnackBar(result);
					}
				}
				SubmitActivity.submitting = false;
			} catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//状态栏黑字
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// This second call replaces the flags from the first, so on O and later it sets the light
		// status bar flag again along with the light navigation bar flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}

		// Set before setContentView so the inflated layout uses the white theme.
		setTheme(R.style.AppTheme_White);
		setStatusBar(R.color.colorWhiteDark);
		setContentView(R.layout.activity_analyse);

		toolbar = findViewById(R.id.activity_analyse_toolbar);
		rootLayout = findViewById(R.id.activity_analyse_layout);
		progressBar = findViewById(R.id.activity_analyse_progress);
		emptyView = findViewById(R.id.activity_analyse_empty_view);
		recyclerView = findViewById(R.id.activity_analyse_recyclerView);
		fab = findViewById(R.id.activity_analyse_fab);
		deleteFab = findViewById(R.id.activity_analyse_fab_delete);
		wordView = findViewById(R.id.activity_analyse_word);
		authorView = findViewById(R.id.activity_analyse_author);

		// The listing starts at the scan root; handleBack finishes the screen once it would move
		// above it.
		currentPath = rootPath;
		prefs = new SettingsHelper(context);
		receiver = new IntervalReceiver();
		BroadcastUtils.register(context, receiver);
		// The callback is attached right after registration, so a broadcast arriving before this
		// line finds no listener.
		receiver.listener = new ReceiverCallback(this);

		fab.setOnClickListener(new RefreshClickListener(this));
		deleteFab.setOnClickListener(new DeleteFabListener(this));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setTitle(R.string.activity_main_analyse_size);
		toolbar.setNavigationOnClickListener(new NavigationListener(this));
		toolbar.setOnClickListener(new ToolbarClickListener(this));
		// An empty string makes setToolbarTitle show the default title resource.
		setToolbarTitle("");

		//设置列表控件_start
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new SizeAdapter();
		recyclerView.setAdapter(adapter);

		//设置列表加载动画.
		recyclerView.setLayoutAnimation(
				AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_bottom));

		//列表滑动监听
		recyclerView.setOnScrollListener(new ApplyScrollListener(this));

		//启动服务
		if (AnalyseService.isIdle()) {
			// Shows progress and hides the list until results arrive, then starts the poem service
			// and, if the scan service is still idle and not already progressing, the scan
			// service.
			LogUtils.i("startAnalysing -> GetAllFilesService.isEmpty()");
			progressing(true);
			setListVisible(false);

			//start GetPoemService
			startService(new Intent(context, GetPoemService.class));

			//start AnalyseService
			if (AnalyseService.isIdle() && !AnalyseService.progressing) {
				startService(new Intent(context, AnalyseService.class));
			}
		} else {
			// The service is not idle, so existing results are loaded with a DataLoader instead of
			// starting a new scan.
			progressing(true);
			setListVisible(false);
			loadTask = new DataLoader(this);
			loadTask.execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Each selection action changes only the checked flags, then recounts through
		// updateSelection and redraws every row.
		if (id == R.id.action_all) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).checked = true;
			}
			updateSelection();
			adapter.notifyDataSetChanged();
		} else if (id == R.id.action_reverse) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).checked) {
					items.get(i).checked = false;
				} else {
					items.get(i).checked = true;
				}
			}
			updateSelection();
			adapter.notifyDataSetChanged();
		} else if (id == R.id.action_interval) {
			// Fills the gap between the first and last checked rows. For example, with rows 2 and
			// 6 checked, first is 2 and last is 6, so rows 2 to 5 are checked and 6 already is.
			// With one or no checked row last stays 0 and nothing changes.
			boolean isFirst = true;
			int first = 0;
			int last = 0;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).checked) {
					if (isFirst) {
						isFirst = false;
						first = i;
					} else if (i > last) {
						last = i;
					}
				}
			}
			for (int i = first; i < last; i++) {
				items.get(i).checked = true;
			}
			adapter.notifyDataSetChanged();
			updateSelection();
		} else if (id == R.id.action_reset) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).checked = false;
			}
			adapter.notifyDataSetChanged();
			updateSelection();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The four selection actions appear only in select mode; handleBack calls
		// invalidateOptionsMenu so leaving select mode hides them again.
		if (selectMode) {
			menu.findItem(R.id.action_all).setVisible(true);
			menu.findItem(R.id.action_reverse).setVisible(true);
			menu.findItem(R.id.action_interval).setVisible(true);
			menu.findItem(R.id.action_reset).setVisible(true);
		} else {
			menu.findItem(R.id.action_all).setVisible(false);
			menu.findItem(R.id.action_reverse).setVisible(false);
			menu.findItem(R.id.action_interval).setVisible(false);
			menu.findItem(R.id.action_reset).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Does nothing while busy or loading. Otherwise the first matching case wins: confirm leaving
	 * while analysing, then leave select mode, then move up one folder.
	 */
	public final void handleBack() {
		if (!busy && !loading) {
			if (analysing) {
				// Confirming cancels the stored loadTask, if any, before finishing; cancelling
				// keeps the screen open.
				new AlertDialog.Builder(context)
						.setMessage(R.string.activity_analyse_dialog_handling)
						.setPositiveButton(OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (loadTask != null) {
									loadTask.cancel(true);
								}
								finish();
							}
						})
						.setNegativeButton(CANCEL, null)
						.show();
			} else if (selectMode) {
				// Clears every check and restores the normal title and buttons without changing
				// folder.
				selectMode = false;
				for (int i = 0; i < items.size(); i++) {
					items.get(i).checked = false;
				}
				adapter.notifyDataSetChanged();
				setToolbarTitle("");
				setDeleteFabShown(false);
				invalidateOptionsMenu();
			} else {
				// Moves up one level. For example, with rootPath /a/b and currentPath /a/b/c,
				// parent is /a/b, which differs from /a, so the /a/b listing is rebuilt; a further
				// back gives parent /a, equal to the root's parent, so the screen finishes.
				File parent = new File(currentPath).getParentFile();
				currentPath = PackageUtils.toPath(parent);
				LogUtils.i("root = " + rootPath + ", list_path = " + currentPath);
				if (new File(rootPath).getParentFile().toString().equals(parent.toString())) {
					LogUtils.i("back list_path = " + parent.toString());
					finish();
				} else {
					runAnalysis();
				}
			}
		}
	}

	/**
	 * Recounts checked items from scratch rather than tracking changes, so it stays right after
	 * bulk menu actions and row removals.
	 */
	public final void updateSelection() {
		selectedCount = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).checked) {
				selectedCount++;
			}
		}
		setToolbarTitle(String.format(str(context, R.string.activity_analyse_selected),
				String.valueOf(selectedCount)));
		if (selectedCount == 0) {
			setDeleteFabShown(false);
		} else if (!selectionLocked) {
			setDeleteFabShown(true);
		}
	}

	/**
	 * Rebuilds items for currentPath from groupedFiles without rescanning storage, so it depends
	 * on groupedFiles already holding the scan results.
	 */
	public final void runAnalysis() {
		final long startTime = System.currentTimeMillis();

		loading = true;
		setListVisible(false);
		setFabShown(false);
		progressing(true);
		// Message 103 sets the sorting status title while the background work runs.
		postWhat(this, 103);

		new LoadTask() {
			@Override
			public Object doInBackground() {
				analysing = true;
				totalSize = BigInteger.ZERO;

				// Children sit one level deeper than their folder, so only that depth's bucket is
				// searched. For example, a currentPath of depth 3 reads bucket 4 and keeps only
				// entries whose parent path equals currentPath.
				int depth = PackageUtils.getDepth(new File(currentPath)) + 1;

				ArrayList<FileItem> tempItems = new ArrayList<FileItem>();
				// For example, when currentPath has depth 3, only entries at depth 4 are
				// considered, and of those only entries whose parent is currentPath.
				for (FileItem item : groupedFiles.get(depth)) {
					File file = item.file;
					if (currentPath.equals(PackageUtils.toPath(file.getParentFile()))) {
						tempItems.add(item);
						totalSize = totalSize.add(item.size);
					}
					// After 5 seconds, message 105 starts GetPoemService again, once.
					if (System.currentTimeMillis() - startTime >= 5000L) {
						if (!serviceStarted) {
							serviceStarted = true;
							postWhat(AnalyseSizeActivity.this, 105);
						}
					}
				}

				// The list is sorted before it is published, and items is swapped in one
				// assignment.
				new ItemSorter().sort(tempItems);

				items = tempItems;

				return null;
			}

			@Override
			public void onSuccess(Object result) {
				// Reapplies the entry animation so the new listing animates in, then shows the
				// list, restores the title and scroll position through message 102, clears loading
				// and offers the fab showcase.
				progressing(false);
				//reload
				recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(
						recyclerView.getContext(), R.anim.layout_animation_from_bottom));

				adapter.notifyDataSetChanged();
				recyclerView.scheduleLayoutAnimation();
				updateEmptyState(AnalyseSizeActivity.this);

				AnalyseSizeActivity.this.showWord(wordView, authorView, null);

				recyclerView.setVisibility(View.VISIBLE);
				setFabShown(true);

				postWhat(AnalyseSizeActivity.this, 102);

				loading = false;
				AnalyseSizeActivity.showShowcase(AnalyseSizeActivity.this, false);
			}

			@Override
			public void onError(Exception e) {
				// Restores the list and button, clears loading so back works again, and reports
				// the exception text through message 500.
				progressing(false);
				recyclerView.setVisibility(View.VISIBLE);
				loading = false;
				setFabShown(true);
				postMessage(AnalyseSizeActivity.this, 500,
						e.toString());
				LogUtils.e(e);
			}
		}.execute();
	}

	/**
	 * Sets analysing together with the progress bar, so the back confirmation tracks exactly what
	 * the user sees.
	 */
	public final void progressing(boolean state) {
		analysing = state;
		progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
		progressBar.setAnimation(state ? show() : hide());
	}

	public final void setToolbarTitle(String text) {
		// Only the empty string maps to the default title; null is passed on to the toolbar
		// unchanged.
		if (text != null && text.isEmpty()) {
			toolbar.setTitle(R.string.activity_main_analyse_size);
		} else {
			toolbar.setTitle(text);
		}
	}

	public final void setListVisible(boolean visible) {
		recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Same reload path as onCreate's non-idle branch: progress on, list hidden, a new DataLoader
	 * stored in loadTask.
	 */
	public static void loadData(AnalyseSizeActivity activity) {
		activity.progressing(true);
		activity.setListVisible(false);
		activity.loadTask = new DataLoader(activity);
		activity.loadTask.execute();
	}

	/**
	 * An Integer is treated as a string resource id; anything else is cast to String, so another
	 * type would throw ClassCastException.
	 */
	public final void showSnackBar(Object obj) {
		String text;
		if (obj instanceof Integer) {
			text = str(context, (int) obj);
		} else {
			text = (String) obj;
		}
		snackBar(rootLayout, text);
	}

	public static void triggerAnalysis(AnalyseSizeActivity activity) {
		activity.runAnalysis();
	}

	/**
	 * Also sets the refresh fab: hidden in select mode, shown otherwise, whatever state is.
	 */
	public final void setDeleteFabShown(boolean state) {
		if (state) {
			deleteFab.show();
		} else {
			deleteFab.hide();
		}
		if (!selectMode) {
			setFabShown(true);
		} else {
			setFabShown(false);
		}
		deleteFabShown = state;
	}

	public static void setFabVisibleFrom(AnalyseSizeActivity activity, boolean visible) {
		activity.setFabShown(visible);
	}

	public final void setFabShown(boolean state) {
		fabShown = state;
		if (state) {
			fab.show();
		} else {
			fab.hide();
		}
	}

	/**
	 * Each branch runs when its showcase preference is unset or false, or when its debug
	 * preference is true.
	 */
	public static void showShowcase(AnalyseSizeActivity activity, boolean showListTargets) {
		if (showListTargets) {
			if (!activity.prefs.preferences.getBoolean("showcase_analyse_refresh", false) ||
					activity.prefs.preferences.getBoolean("debug_showcase_analyse_refresh", false)) {
				if (activity.items.size() == 0) {
					return;
				}
				// findViewByPosition returns null when row 0 is not laid out, and then no showcase
				// is shown.
				View firstView = activity.recyclerView.getLayoutManager().findViewByPosition(0);
				if (firstView != null) {
					new TapTargetSequence(activity).targets(
							TapTarget.forView(
									firstView.findViewById(R.id.item_layout_img_layout),
									str(activity.context, R.string.activity_analyse_showcase_icon_title),
									str(activity.context, R.string.activity_analyse_showcase_icon_des)
							).targetCircleColor(R.color.colorWhite).outerCircleColor(R.color.colorPrimary),
							TapTarget.forView(
									firstView.findViewById(R.id.item_analyse_layout),
									str(activity.context, R.string.activity_analyse_showcase_item_title),
									str(activity.context, R.string.activity_analyse_showcase_item_des)
							).targetCircleColor(R.color.colorWhite).outerCircleColor(R.color.colorPrimary))
							.listener(new RefreshShowcaseListener(activity))
							.start();
				}
			}
		} else {
			// Highlights the refresh fab alone, using the refresh icon as the target.
			if (!activity.prefs.preferences.getBoolean("showcase_analyse", false) ||
					activity.prefs.preferences.getBoolean("debug_showcase_analyse", false)) {

				TapTargetView.showFor(activity, TapTarget.forView(
						activity.findViewById(R.id.activity_analyse_fab),
						str(activity.context, R.string.activity_analyse_showcase_fab_title),
						str(activity.context, R.string.activity_analyse_showcase_fab_des)
				).targetCircleColor(R.color.colorWhite).outerCircleColor(R.color.colorPrimary)
						.icon(activity.getDrawable(R.drawable.ic_refresh_blue_24dp)),
						new FabShowcaseListener(activity));
			}
		}
	}

	/**
	 * An empty listing swaps the list for the empty view and hides the refresh fab.
	 */
	public static void updateEmptyState(AnalyseSizeActivity activity) {
		boolean isEmpty = activity.items.size() == 0;
		activity.recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		activity.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		activity.setFabShown(!isEmpty);
	}

	/**
	 * Sends a new message to the handler, so it can be called from background threads and the work
	 * runs later on the UI thread.
	 */
	public static void postWhat(final AnalyseSizeActivity activity, final int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = null;
		activity.handler.sendMessage(msg);
	}

	public static void postMessage(final AnalyseSizeActivity activity, int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		activity.handler.sendMessage(msg);
	}

	public static void setToolbarTitleFrom(AnalyseSizeActivity activity, String text) {
		activity.setToolbarTitle(text);
	}

	public static void setProgressing(AnalyseSizeActivity activity, boolean status) {
		activity.progressing(status);
	}

	/**
	 * Inner class, so it reads items, selectMode and context straight from the activity;
	 * getItemCount follows items as it is replaced.
	 */
	public class SizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * Row the context menu acts on; it starts at 0 and the menu reads this field, not the
		 * holder's own adapter position.
		 */
		public int position = 0;

		public class ItemHolder extends RecyclerView.ViewHolder
				implements View.OnCreateContextMenuListener {
			public RelativeLayout itemLayout;
			public LinearLayout imageLayout;
			public CheckableLinearLayout checkLayout;
			public AppCompatImageView iconView;
			public TextView nameView;
			public TextView ruleView;
			public TextView sizeView;
			public SquareProgressBar progressView;

			public ItemHolder(View itemView) {
				super(itemView);
				itemLayout = itemView.findViewById(R.id.item_analyse_layout);
				imageLayout = itemView.findViewById(R.id.item_layout_img_layout);
				checkLayout = itemView.findViewById(R.id.item_layout_check);
				iconView = itemView.findViewById(R.id.item_analyse_img);
				nameView = itemView.findViewById(R.id.layout_analyse_name);
				sizeView = itemView.findViewById(R.id.layout_analyse_size);
				ruleView = itemView.findViewById(R.id.layout_analyse_rule);
				progressView = itemView.findViewById(R.id.item_layout_progress);
				itemView.setOnCreateContextMenuListener(this);
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
				// Builds the submit and info entries for the item at position, showing each only
				// when it applies.
				final AnalyseSizeActivity activity = AnalyseSizeActivity.this;
				activity.getMenuInflater().inflate(R.menu.context_analyse, menu);

				//点击菜单_投稿
				MenuItem item_submit = menu.findItem(R.id.action_analyse_menu_submit);
				item_submit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// Without a connection only a snackbar is shown; otherwise SubmitActivity
						// is opened with request code 6, which onActivityResult handles.
						if (!AppUtils.isConnectingToInternet(activity.context)) {
							activity.showSnackBar(activity.getString(R.string.string_network_disconnected));
						} else {
							Intent intent = new Intent(activity.context,
									SubmitActivity.class);
							intent.putExtra("submitRule",
									getActivity().items.get(position).file.toString());
							SubmitActivity.submitting = true;
							activity.startActivityForResult(intent, 6);
						}
						return false;
					}
				});

				//点击菜单_详情
				final String path = getActivity().items.get(position).file.toString().replace(
						activity.rootPath, "");
				// path is the item's file path with every occurrence of rootPath removed. The info
				// entry shows only when that path is a key of AnalyseService.itemMap, and
				// DetailsActivity gets rootPath prepended to the stored item path again.
				MenuItem item_info = menu.findItem(R.id.action_analyse_menu_info);
				if (AnalyseService.itemMap.containsKey(path)) {
					item_info.setVisible(true);
					item_info.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							AppInfo item = AnalyseService.itemMap.get(path);
							Intent intent = new Intent(activity.context,
									DetailsActivity.class);
							intent.putExtra("title", item.title);
							intent.putExtra("path", activity.rootPath + item.path);
							intent.putExtra("des", item.des);
							intent.putExtra("pkg", item.pkg);
							intent.putExtra("type", item.type);
							intent.putExtra("id", item.id);
							intent.putExtra("IgnoreHidden", true);
							activity.startActivity(intent);
							return false;
						}
					});
				} else {
					item_info.setVisible(false);
				}

				// Submitting is offered only for items whose rule is empty.
				item_submit.setVisible(getActivity().items.get(position).rule.isEmpty());
			}
		}

		public AnalyseSizeActivity getActivity() {
			return AnalyseSizeActivity.this;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_analyse, parent, false));
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

			// Binding is also where a row's rule text may be rewritten, so item state changes as
			// rows scroll into view.
			final ItemHolder holder = (ItemHolder) viewHolder;

			//获取数据
			final FileItem item = items.get(i);
			final File file = item.file;

			// For paths under Android/data the rule is replaced by the app name that ApkUtils
			// finds for the file's name, each time the row is bound.
			if (file.toString().contains("Android/data")) {
				item.rule = ApkUtils.getAppName(context, file.getName());
			}

			//名称
			holder.nameView.setText(item.name);

			holder.itemLayout.post(new ItemPostRunnable(this, item, holder));

			//大小
			holder.sizeView.setText(SizeUtils.getFormatSize(item.size.longValue()));

			//规则
			holder.ruleView.setText(item.rule);

			//选中_start
			holder.checkLayout.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
			// The check box is made INVISIBLE rather than GONE outside select mode, so the row
			// layout keeps its space.
			if (selectMode) {
				holder.checkLayout.setChecked(items.get(i).checked);
			}
			//选中_end

			boolean useGlide = false;
			// FileTypes codes 31 to 35 load the file itself through Glide as a circle-cropped
			// thumbnail; every other file gets a fixed icon.
			FileTypes.FileType type = FileTypes.get(file.toString());
			if (type != null) {
				if (type.code >= 31
						&& type.code <= 35) {
					useGlide = true;
				}
			}

			if (useGlide) {
				// Image files get a round thumbnail loaded through Glide
				Glide.with(context).load(file.toString())
						.apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.iconView);
			} else {
				// Directories get the folder icon. Files ending in apk get the adb icon, codes 1
				// to 7 and 11 to 13 the music icon, codes 21 to 25 the movie icon, and anything
				// else, including unknown types, the generic file icon.
				int iconId = R.drawable.ic_insert_drive_file_black_dark_24dp;
				if (file.isFile()) {
					if (PackageUtils.getExtension(file.toString()).equals("apk")) {
						iconId = R.drawable.ic_adb_black_dark_24dp;
					} else {
						FileTypes.FileType audioType = FileTypes.get(file.toString());
						boolean isMusic = false;
						if (audioType != null) {
							if ((audioType.code >= 1
									&& audioType.code <= 7)
									|| (audioType.code >= 11
									&& audioType.code <= 13)) {
								isMusic = true;
							}
						}
						if (isMusic) {
							iconId = R.drawable.ic_music_note_black_dark_24dp;
						} else {
							FileTypes.FileType videoType = FileTypes.get(file.toString());
							boolean isVideo = false;
							if (videoType != null) {
								if (videoType.code >= 21
										&& videoType.code <= 25) {
									isVideo = true;
								}
							}
							if (isVideo) {
								iconId = R.drawable.ic_movie_black_dark_24dp;
							}
						}
					}
				} else {
					iconId = R.drawable.ic_folder_black_dark_24dp;
				}
				holder.iconView.setImageBitmap(AppUtils.getBitmapFromDrawable(context, iconId));
			}

			// Each listener captures the bind-time index i, which is why removals rebind every
			// row.
			holder.itemLayout.setOnClickListener(new ItemClickListener(this, item, i, file));
			holder.checkLayout.setOnClickListener(new CheckClickListener(this, holder, i));
			holder.imageLayout.setOnClickListener(new ImageClickListener(this, i, holder));
			holder.itemLayout.setOnLongClickListener(new ItemLongClickListener(this, i));
		}

		/**
		 * Stops any animation left on a row as it leaves the screen, so a recycled row is not
		 * shown mid-animation.
		 */
		@Override
		public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
			((ItemHolder) holder).itemLayout.clearAnimation();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Reads the checked flag before toggling, then flips the view and the model together and
		 * recounts, so the title and delete button follow the new selection.
		 */
		public static void toggleItem(SizeAdapter adapter, ItemHolder holder, int i) {
			boolean isChecked = adapter.getActivity().items.get(i).checked;
			holder.checkLayout.toggle();
			adapter.getActivity().items.get(i).checked = !isChecked;
			adapter.getActivity().updateSelection();
		}
	}
}
