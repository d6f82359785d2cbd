/*
 * Runs a book search screen made of a hot-keyword cloud, a suggestion list drawn from locally
 * stored search keys, and a paged result list. A search can start from typed text, the hint
 * keyword, an intent extra, a tapped keyword or a tapped suggestion. Each of these paths clears
 * results and calls loadPage, which starts a worker thread whose SearchKeyTask gets the
 * main-thread handler. The handler appends each page to results and calls updateResults, which
 * compares the list size to resultCount to decide whether more pages exist. Scrolling to the end
 * of the list requests the next page while isLoading is false, and tapping a result opens a detail
 * screen whose return codes are checked in onActivityResult.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.KeywordsFlow;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookSearchAdapter;
import unnamed.SearchKeyAdapter;
import unnamed.BookDetail;
import unnamed.BookBrief;
import unnamed.SearchKeyItem;
import unnamed.SharedPrefsHelper;
import unnamed.SearchHotKeyLoader;
import unnamed.SearchKeyTask;
import unnamed.SearchKeyDao;
import unnamed.SearchKeySyncTask;
import unnamed.CommonDialog;
import unnamed.StatisticsAgent;

/**
 * Acts as its own click, scroll and item-click listener; onClick dispatches by view id.
 */
public class BookSearchNewActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private ImageButton searchButton;
    private EditText searchInput;
    private KeywordsFlow keywordsFlow;
    /**
     * Hot keywords from the last 1000 message that carried a non-empty list; showKeywords reads
     * them.
     */
    private List<String> keywords;
    /**
     * Current query; searchBooks reads it on the worker thread, so every search path sets it
     * before calling loadPage.
     */
    private String keyword = "";
    private View resultLayout;
    private View hotkeyLayout;
    private ImageView deleteButton; // 清空按钮

    private ListView resultList;
    private List<BookBrief> results = new ArrayList<BookBrief>();
    private BookSearchAdapter resultAdapter;
    /**
     * Page size sent with each search; it matches the literal 20 that updateResults uses to spot a
     * short first page.
     */
    private int pageSize = 20;
    /**
     * 1-based page requested last; loadPage overwrites it, and onScroll pre-increments it for the
     * next page.
     */
    private int pageIndex = 1;

    private Handler handler;
    private volatile int loadCount;
    private SearchKeyTask bookSearchTask;
    private SearchHotKeyLoader keywordLoader;
    /**
     * True from loadPage until a 1002 message arrives, so onScroll cannot request overlapping
     * pages.
     */
    private boolean isLoading;
    private TextView footTips;
    private View footView;
    /**
     * Result count seen at the previous updateResults; a page that leaves results.size() equal to
     * it means there are no more results. Each new search resets it to 0.
     */
    private int resultCount = 0;
    
    private CommonDialog commonDialog;
    /**
     * Button code 10001 only dismisses; any other code also opens PlugListActivity for
     * REQUEST_PLUG_LIST, and an OK result from it reruns the search in onActivityResult.
     */
    private CommonDialog.OnDialogClickListener dialogListener = new CommonDialog.OnDialogClickListener() {

        @Override
        public void onDialogClick(int which) {
            if (which == 10001) {
                commonDialog.dismiss();
            } else {
                commonDialog.dismiss();
                Intent intent = new Intent(BookSearchNewActivity.this, PlugListActivity.class);
                intent.putExtra("backPackageName", "com.evrotia.transcodingplugin");
                startActivityForResult(intent, REQUEST_PLUG_LIST);
            }

        }

    };
    /**
     * Keyword from the "hitName" extra: it is shown as the input hint and searched when the input
     * is empty.
     */
    private String hitName;
    public static final String KEYWORD_EXTRA = "keyword";
    /**
     * Request codes and the result code compared in onActivityResult; dependType 1 books are
     * opened with REQUEST_BOOK_DETAIL.
     */
    public static final int REQUEST_PLUG_LIST = 10001;
    public static final int REQUEST_BOOK_DETAIL = 10002;
    public static final int RESULT_REFRESH_BOOKRACK = 10003;

    /**
     * Local store of search keys, queried on each non-empty text change to fill the suggestion
     * list.
     */
    private SearchKeyDao suggestionStore;
    private ListView quickSearchList;
    private SearchKeyAdapter quickSearchAdapter;
    private List<SearchKeyItem> quickSearchItems;

    /**
     * Set just before a tapped hot keyword is written into the input, so the text watcher skips
     * suggestions once; the watcher clears it again.
     */
    private boolean skipSuggestion;
    /**
     * Count of received books with dependType 1, summed over every page since the activity started
     * and passed to each new SearchKeyTask.
     */
    private int dependCount;
    /**
     * Set by any scroll-state change and cleared when a page is requested, so onScroll calls
     * caused by layout alone do not load pages.
     */
    private boolean scrolled = false;
    private Animation shakeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search_top);
        suggestionStore = new SearchKeyDao(this);
        initViews();
        initData();
        // A keyword extra starts a search at once and skips the hot keyword view.
        String keyword = getIntent().getStringExtra(KEYWORD_EXTRA);
        if (keyword != null) {
            searchInput.setText(keyword);
            this.keyword = keyword;
            StatisticsAgent.onEvent(this, "search_text", "top_hot:" + this.keyword);
            results.clear();
            // Hidden after setText, because setText runs the text watcher, which may have just
            // shown the suggestion list.
            hotkeyLayout.setVisibility(View.GONE);
            quickSearchList.setVisibility(View.GONE);
            loadPage(1, pageSize);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    private void initData() {
        // Created on the main thread in onCreate, so this callback runs there even though the
        // loaders run on worker threads; it is the only place results is appended to.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Every message re-enables the search button.
                searchButton.setEnabled(true);
                switch (msg.what) {
                    // Hot keyword list: replaces keywords and refills the cloud; a null or empty
                    // list leaves the current cloud as it is.
                    case 1000:
                        if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                            keywords = (List<String>) msg.obj;
                            showKeywords();
                        }
                        loadCount++;
                        break;
                    // Search page reply: clears isLoading even for an empty page, so onScroll can
                    // try again, then appends the books and refreshes the list.
                    case 1002:
                        isLoading = false;
                        if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                            List<BookBrief> books = (List<BookBrief>) msg.obj;
                            for (BookBrief book : books) {
                                // Counted before the append; this running total goes into later
                                // search requests.
                                if (book.dependType == 1) {
                                    dependCount++;
                                }
                                Log.i("search", book.BookName);
                            }
                            results.addAll((List<BookBrief>) msg.obj);
                        }
                        // Called for empty replies too, so the footer can say there are no results
                        // or no more results.
                        updateResults();
                        loadCount++;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Both start background work: the hot keyword fetch always runs, and the key sync runs
        // only when stored keys have expired.
        loadKeywords();
        loadHotKeywords();
    }

    private void performSearch() {
        // Reset so updateResults compares the first page against zero.
        resultCount = 0;
        keyword = searchInput.getText().toString();
        // Empty input falls back to the hint keyword; if that is empty too, the input shakes and a
        // toast asks for text.
        if (TextUtils.isEmpty(keyword)) {
            keyword = hitName;
        }
        if (!TextUtils.isEmpty(keyword)) {
            StatisticsAgent.onEvent(this, "search_text", "top:" + keyword);
            results.clear();
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            loadPage(1, pageSize);
            hotkeyLayout.setVisibility(View.GONE);
        } else {
            // Loads the shake animation fresh when no cached one is set.
            if (shakeAnimation == null) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                searchInput.setAnimation(shake);
                searchInput.startAnimation(shake);
            } else {
                searchInput.startAnimation(shakeAnimation);
            }
            Toast.makeText(this, getString(R.string.search_no_input), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search button and the bookshelf icon both search; onActivityResult reuses this
            // case by passing searchButton.
            case R.id.ibt_book_search:
            case R.id.iv_store_bookshelf:
                performSearch();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            // Gives the input focus, touch-mode focus included.
            case R.id.layout_out:
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                searchInput.requestFocusFromTouch();
                break;
            // Clearing the text also fires the watcher; this case also hides the results even when
            // results is non-empty, and replays the keyword cloud.
            case R.id.iv_search_delete:
                searchInput.setText("");
                v.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                hotkeyLayout.setVisibility(View.VISIBLE);
                keywordsFlow.go2Show(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bound excludes the footer view, which sits at position results.size().
        if (position < results.size()) {
            // dependType 1 books open through an implicit intent action carrying only the book id;
            // other books open BookDetailActivity with a BookDetail copied from the brief's id,
            // name, author and Webface fields.
            if (results.get(position).dependType == 1) {
                Intent intent = new Intent();
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("bookId", results.get(position).BookId);
                intent.setAction("com.evrotia.transcode.bookdetail");
                SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "CURRENT_READ", "CURRENT_READ", true);
                startActivityForResult(intent, REQUEST_BOOK_DETAIL);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_sllow_out);
            } else {
                BookDetail bookinfo = new BookDetail();
                bookinfo.BookId = results.get(position).BookId;
                bookinfo.BookName = results.get(position).BookName;
                bookinfo.Author = results.get(position).Author;
                bookinfo.Webface = results.get(position).Webface;
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("bookInfo", bookinfo);
                // 32021 is the request whose result 20232 makes onActivityResult jump to
                // MainActivity.
                startActivityForResult(intent, 32021);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state change, including the start of a touch scroll, arms the next-page check in
        // onScroll.
        scrolled = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row, footer included, is visible. Example: 20 books plus the footer
        // give totalItemCount 21, which is reached when firstVisibleItem 15 plus visibleItemCount
        // 6 equals 21.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoading && scrolled) {
            isLoading = true;
            ImageView superView = (ImageView) footView.findViewById(R.id.iv_super_search);
            superView.setVisibility(View.GONE);
            // Looked up through the list view, which finds the tip text inside the footer.
            TextView footTV = (TextView) view.findViewById(R.id.tv_foot_tips);
            footTV.setText(R.string.consumer_loading);
            // Pre-increment passes the next page number, and loadPage writes it back to the field.
            loadPage(++pageIndex, pageSize);
            scrolled = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 20232 from the plain detail screen opens MainActivity with index 0 and closes
        // this screen.
        if (requestCode == 32021 && resultCode == 20232) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
            finish();
        } else if (REQUEST_PLUG_LIST == requestCode && -1 == resultCode) {
            onClick(searchButton);
        } else if (REQUEST_BOOK_DETAIL == requestCode && RESULT_REFRESH_BOOKRACK == resultCode) {
            // 需要刷新书架页面
            SharedPrefsHelper.putBoolean2(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
        }
    }

    private void initViews() {
        hitName = getIntent().getStringExtra("hitName");
        resultLayout = this.findViewById(R.id.lo_search_result);
        hotkeyLayout = this.findViewById(R.id.lo_search_hotkey);
        // Inflated with no parent and added as the list footer before updateResults first sets an
        // adapter.
        footView = LayoutInflater.from(this).inflate(R.layout.item_foot_search, null);
        footTips = (TextView) footView.findViewById(R.id.tv_foot_tips);

        searchButton = (ImageButton) this.findViewById(R.id.ibt_book_search);
        searchInput = (EditText) this.findViewById(R.id.ed_book_search);
        keywordsFlow = (KeywordsFlow) this.findViewById(R.id.lo_keywords);
        deleteButton = (ImageView) this.findViewById(R.id.iv_search_delete);
        resultList = (ListView) this.findViewById(R.id.lv_search_list);
        quickSearchList = (ListView) this.findViewById(R.id.lv_quick_search);

        // 输入框布局
        this.findViewById(R.id.layout_out);
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        // Added before setAdapter, which older ListView versions require for footer views.
        resultList.addFooterView(footView);
        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action such as the keyboard's search key; a
                // hardware Enter searches only on key down, so the key-up event does not search
                // twice. Returning false keeps default handling.
                if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    performSearch();
                    return false;
                }
                return false;
            }
        });
        // The hint keyword is shown only when it is non-empty.
        if (!TextUtils.isEmpty(hitName)) {
            searchInput.setHint(hitName);
        }
    }

    private void loadKeywords() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread; the loader is given the handler, whose case 1000 shows
                // a keyword list.
                keywordLoader = new SearchHotKeyLoader(handler);
                keywordLoader.loadHotKeys();
            }
        }).start();
    }

    private void showSuggestions(String keyword) {
        // Queries the store on each call; a null or empty answer hides the list.
        List<SearchKeyItem> sugs = suggestionStore.querySearchKeys(keyword);
        if (sugs == null || sugs.isEmpty()) {
            quickSearchList.setVisibility(View.GONE);
        } else {
            // The first match builds the backing list, adapter and click listener once; later
            // calls refill the same list in place, because the adapter holds that list.
            if (quickSearchAdapter == null) {
                quickSearchItems = new ArrayList<SearchKeyItem>();
                quickSearchItems.addAll(sugs);
                quickSearchAdapter = new SearchKeyAdapter(this, quickSearchItems);
                quickSearchList.setAdapter(quickSearchAdapter);
                quickSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same steps as the keyword-extra path in onCreate; the list is hidden
                        // after setText for the same reason.
                        resultCount = 0;
                        ((InputMethodManager) BookSearchNewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(BookSearchNewActivity.this
                                .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        String itemKey = quickSearchItems.get(position).keyStr;
                        searchInput.setText(itemKey);
                        BookSearchNewActivity.this.keyword = itemKey;
                        StatisticsAgent.onEvent(BookSearchNewActivity.this, "search_text", "top_hot:" + keyword);
                        results.clear();
                        hotkeyLayout.setVisibility(View.GONE);
                        quickSearchList.setVisibility(View.GONE);
                        loadPage(1, pageSize);
                    }
                });
            } else {
                quickSearchItems.clear();
                quickSearchItems.addAll(sugs);
                quickSearchAdapter.notifyDataSetChanged();
            }
            quickSearchList.setVisibility(View.VISIBLE);
        }
    }

    private void loadHotKeywords() {
        // A separate DAO instance from suggestionStore; only expired keys start a sync thread.
        SearchKeyDao dao = new SearchKeyDao(this);
        if (dao.hasExpiredKeys()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SearchKeySyncTask task = new SearchKeySyncTask(BookSearchNewActivity.this);
                    task.syncSearchKeys();
                }
            }).start();
        }
    }

    private void showKeywords() {
        if (!keywords.isEmpty()) {
            // 800 ms animation duration; the listener is set again each time a keyword list
            // arrives.
            keywordsFlow.setDuration(800l);
            keywordsFlow.setOnItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resultCount = 0;
                    if (v instanceof TextView) {
                        // Stops the watcher from showing suggestions for this text, which is set
                        // by code.
                        skipSuggestion = true;
                        searchInput.setText(((TextView) v).getText().toString());
                        keyword = ((TextView) v).getText().toString();
                        results.clear();
                        hotkeyLayout.setVisibility(View.GONE);
                        loadPage(1, pageSize);
                    }
                }
            });
            fillKeywords(keywordsFlow, keywords);
            keywordsFlow.go2Show(1);
        }
    }

    /**
     * Feeds each keyword in list order; the caller's go2Show then displays them.
     */
    private static void fillKeywords(final KeywordsFlow keywordsFlow, final List<String> ls) {
        for (int i = 0; i < ls.size(); i++) {
            String text = ls.get(i);
            keywordsFlow.feedKeyword(text);
        }
    }

    /**
     * onlyFree is "1" or "0" from loadPage. The runnable reads pageIndex, pageSize, keyword and
     * dependCount when the thread runs, not when this is called, and bookSearchTask keeps only the
     * latest task.
     */
    private void searchBooks(final String onlyFree) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                bookSearchTask = new SearchKeyTask(handler, pageIndex, pageSize, keyword, onlyFree, dependCount);
                bookSearchTask.runSearch();
            }
        }).start();
    }

    /**
     * Sets isLoading before the thread starts, so onScroll cannot request another page meanwhile.
     */
    private void loadPage(int pageIndex, int pageSize) {
        isLoading = true;
        this.pageIndex = pageIndex;

        // Super mode sends "1" as the onlyFree argument, otherwise "0".
        if (ReaderApplication.getInstance().isSuperMode()) {
            searchBooks("1");
        } else {
            searchBooks("0");
        }
    }

    private void updateResults() {
        // The adapter wraps results itself, so later pages need only notifyDataSetChanged; results
        // must be changed in place, never replaced.
        if (resultAdapter == null) {
            resultAdapter = new BookSearchAdapter(this, results);
            resultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
        resultLayout.setVisibility(View.VISIBLE);
        footView.setVisibility(View.VISIBLE);
        // An unchanged size means the last page added nothing: a total of zero shows "none",
        // otherwise "no more". Example: 20 books and then an empty page give 20 == 20.
        if (resultCount == results.size()) {
            if (resultCount == 0) {
                footTips.setText(R.string.book_search_none);
            } else {
                footTips.setText(R.string.book_search_no_more);
            }
            resultList.setFooterDividersEnabled(false);
        } else {
            resultCount = results.size();
        }

        // A page total above 0 and below 20 means everything has arrived. Example: 7 books set
        // resultCount to 7, which hides the footer and sets its text for super or normal mode.
        if (resultCount > 0 && resultCount < 20) {
            footView.setVisibility(View.GONE);
            if (ReaderApplication.getInstance().isSuperMode()) {
                ImageView superView = (ImageView) footView.findViewById(R.id.iv_super_search);
                superView.setVisibility(View.GONE);
                footTips.setText(R.string.book_search_no_more);
                footView.setClickable(false);
            } else {
                ImageView superView = (ImageView) footView.findViewById(R.id.iv_super_search);
                superView.setVisibility(View.VISIBLE);
                footTips.setText(R.string.search_no_more);
                footView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    /**
     * Updates visibility on each edit: empty text hides the suggestions and delete button, and
     * non-empty text shows the delete button and suggestions.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(searchInput.getText().toString())) {
                // The hot keywords return only when no results are held; typing the input empty
                // keeps results on screen.
                if (results.isEmpty()) {
                    resultCount = 0;
                    hotkeyLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }
                deleteButton.setVisibility(View.GONE);
                quickSearchList.setVisibility(View.GONE);
            } else {
                if (!skipSuggestion) {
                    quickSearchList.setVisibility(View.VISIBLE);
                    showSuggestions(searchInput.getText().toString());
                }
                // Cleared after one use, so later typing shows suggestions again.
                skipSuggestion = false;
                deleteButton.setVisibility(View.VISIBLE);
            }
            // Each edit re-enables the search button.
            searchButton.setEnabled(true);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }
}
