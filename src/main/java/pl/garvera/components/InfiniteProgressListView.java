/*
 * A ListView that builds its own empty-state view from a layout. That view holds a progress bar, a
 * loading text, an empty message and a refresh button, and the four set…Visible methods choose
 * which of them show. setEmptyView() must be called once the list has a ViewGroup parent, because
 * it puts the view into that parent and registers it with ListView. Clicks on the refresh button
 * go to the listener given to setRefreshListener.
 */
package pl.garvera.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.garvera.R;
import pl.garvera.utils.Utils;

/** Component that shows progress dialog when no items are shown. If there are no items after
 * loading, then a message with RefreshButton is displayed. */
public class InfiniteProgressListView extends ListView {

  /** Listener for refresh button clicks. An instance needs to be set.
    * @see OnRefreshInfiniteProgressListListener */
  private OnRefreshInfiniteProgressListListener refreshListener;

  /* ******** Empty view ******* */
  private View emptyView;
  /**
   * Child views of emptyView. They are looked up once in initializeView, and after that only their
   * visibility changes.
   */
  private ProgressBar pbEmptyProgress;
  private TextView tvLoading;
  private TextView tvEmptyText;
  private Button btnRefresh;

  public InfiniteProgressListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initializeView(context, attrs);
  }

  public InfiniteProgressListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeView(context, attrs);
  }

  public InfiniteProgressListView(Context context) {
    super(context);
    initializeView(context, null);
  }

  /**
   * All three constructors share this method. The one-argument constructor passes null for attrs,
   * so the styled-attribute step is skipped.
   */
  private void initializeView(Context context, AttributeSet attrs) {

    // empty item
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The view is inflated with no root, so it stays detached until setEmptyView() attaches it.
    // Without a root it gets no layout params, which is why they are set on the next line.
    emptyView = inflater.inflate(R.layout.empty_list, null);
    emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));
    // pbEmptyProgress
    pbEmptyProgress = (ProgressBar) emptyView.findViewById(R.id.pbListProgress);
    tvLoading = (TextView) emptyView.findViewById(R.id.tvLoading);
    tvLoading.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(context));
    tvEmptyText = (TextView) emptyView.findViewById(R.id.tvEmptyText);
    tvEmptyText.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(context));
    btnRefresh = (Button) emptyView.findViewById(R.id.btnRefresh);
    btnRefresh.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(context));
    btnRefresh.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Clicking refresh before setRefreshListener has been called throws at click time, not at
        // construction.
        if (refreshListener == null) {
          throw new UnsupportedOperationException("Nie ustawiono listenera dla przycisku refresh!");
        }
        refreshListener.onRefreshClicked();
      }
    });

    // The emptyText attribute replaces the message text only when it is present in the XML.
    // Otherwise the layout's own text stays.
    if (attrs != null) {

      // obtain new attributes
      TypedArray obtainedStyles = context.obtainStyledAttributes(attrs,
          R.styleable.InfiniteProgressListView);

      // set the empty view text attribute
      if (obtainedStyles.hasValue(R.styleable.InfiniteProgressListView_emptyText)) {
          String emptyText = obtainedStyles.getString(R.styleable.
              InfiniteProgressListView_emptyText);
          tvEmptyText.setText(emptyText);
      }
      // The TypedArray has to be recycled after reading, and it must not be used after this call.
      obtainedStyles.recycle();
    }

  }
  
  /** Sets listener for the refresh button. */
  public void setRefreshListener(OnRefreshInfiniteProgressListListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  /** Adds the empty view to the listView. */
  public void setEmptyView() {
    // The parent must be a non-null ViewGroup, so call this after the list has been added to a
    // layout; otherwise the cast or addView fails. Index 0 puts the empty view first among its
    // siblings. A second call would add a view that already has a parent, which ViewGroup rejects.
    ViewGroup parent = (ViewGroup) getParent();
    parent.addView(emptyView, 0);
    setEmptyView(emptyView);
  }

  /**
   * Shows only the empty message. The other three methods follow the same pattern: progress bar
   * plus loading text, loading text alone, or the refresh button alone.
   */
  public void setEmptyMsgVisible() {
    pbEmptyProgress.setVisibility(GONE);
    tvLoading.setVisibility(GONE);
    tvEmptyText.setVisibility(VISIBLE);
    btnRefresh.setVisibility(GONE);
  }

  public void setProgressVisible() {
    pbEmptyProgress.setVisibility(VISIBLE);
    tvLoading.setVisibility(VISIBLE);
    tvEmptyText.setVisibility(GONE);
    btnRefresh.setVisibility(GONE);
  }

  public void setProgressMsgVisible() {
    // INVISIBLE, unlike GONE, keeps the bar's space, so the loading text stays where it was in
    // setProgressVisible.
    pbEmptyProgress.setVisibility(INVISIBLE);
    tvLoading.setVisibility(VISIBLE);
    tvEmptyText.setVisibility(GONE);
    btnRefresh.setVisibility(GONE);
  }

  public void setRefreshBtnVisible() {
    pbEmptyProgress.setVisibility(GONE);
    tvLoading.setVisibility(GONE);
    tvEmptyText.setVisibility(GONE);
    btnRefresh.setVisibility(VISIBLE);
  }

  /** Defines logic which should run after refresh has been clicked. */
  public interface OnRefreshInfiniteProgressListListener {
    public void onRefreshClicked();
  }

}
