/*
 * Shows a server-fetched, paged list of candidate receivers, each with an avatar, a nickname and a
 * checkbox, and keeps a separate selection list of chosen uids. The selection can be seeded from
 * the "bean" argument. Each refresh or appended page marks an item as selected (selected_type 1)
 * when its uid is in the selection. Items of type 2 are drawn checked and dimmed and ignore taps.
 * A tap toggles an item between 0 and 1, adds or removes its uid, and posts a SelectCountEvent
 * with the new count. requestInternetData resets pageIndex to 1 and appendPage advances it, which
 * is how load-more picks its page number.
 */
package com.tallario._fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.PassSourceBeanList;
import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.event.SelectCountEvent;
import com.tallario.holder.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class SourceWhoFragment extends BaseRecyclerviewFragment {

    protected final int type = 0;
    /**
     * Page size reported to the base class through getPageCount.
     */
    private int pageSize10 = 10;
    /**
     * Rows currently shown; a refresh replaces it, appendPage extends it, and getItem2 and
     * getDataCount read it.
     */
    private PassSourceBeanList sourceBeanList = new PassSourceBeanList();
    private String sourceId = "1348";
    /**
     * While false, onDataRefreshed rebuilds selectedCount from the selection and adds every
     * checked row to it.
     */
    private boolean restoring = false;
    protected String logTag = "SourceWhoFragment";
    /**
     * Number of the last page held; requestInternetData sets it back to 1 before each full reload.
     */
    protected int pageIndex = 1;

    /**
     * Packs the prior selection, the select flag, location and city into the arguments; onCreate
     * reads all of them except "isSelect".
     */
    public static SourceWhoFragment newInstance(PassSourceBeanList bean, boolean boxSelect, String location, String city) {
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        args.putBoolean("isSelect", boxSelect);
        args.putString("location", location);
        args.putString("city", city);
        SourceWhoFragment fragment = new SourceWhoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chosen receivers, stored as copies that carry only uid and nickname; addToSelected keeps
     * uids unique and isSelectedUid matches by uid.
     */
    public PassSourceBeanList selectedList = new PassSourceBeanList();
    /**
     * Meant to equal the selection size; it is posted in every SelectCountEvent with 1 as the
     * second argument.
     */
    private int selectedCount;
    private String location;
    private String city;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so the seeded selection is already in
        // place for the base class; a passed selection replaces the default only when both it and
        // its list are non-null.
        if (getArguments() != null) {
            PassSourceBeanList selectedBeanList = (PassSourceBeanList) getArguments().getSerializable
                    ("bean");
            location = getArguments().getString("location");
            city = getArguments().getString("city");
            if (selectedBeanList != null && selectedBeanList.list != null) {
                SourceWhoFragment.this.selectedList = selectedBeanList;
            }
        }
        super.onCreate(savedInstanceState);
        Logger2.logInfo(logTag, "onCreate:" + (selectedList != null ? selectedList.list.size() : "null"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        autoLoadData();
        // The count of the seeded selection is posted at once, before any data arrives, so
        // listeners see the starting count.
        selectedCount = selectedList.list.size();
        EventBus.getDefault().post(new SelectCountEvent(selectedCount, 1));
    }

    @Override
    void bindData(Object bean, int position) {
    }

    @Override
    void bindViewHolder(BaseViewHolder holder, final int position) {
        // Binds the row's content first, then attaches a click listener that captures this row's
        // item and adapter position.
        Object dataEntity = getItem2(position);
        int viewType = getItemViewType(position);
        bindItem(viewType, holder, dataEntity);
        setItemClickListener(holder.itemView, dataEntity, position, holder);
    }

    @Override
    BaseViewHolder createViewHolder(View v, int viewType, boolean isContent) {
        return new SourceViewHolder(v, isContent);
    }

    @Override
    View createItemView(ViewGroup parent, int viewType) {
        View v = null;
        // Only view type 0 gets a layout; getItemViewType returns 0 for every position, so the
        // null branch is not reached from this class.
        switch (viewType) {
            case 0: {
                v = LayoutInflater.from(context).inflate(R.layout.view_list_sourcewho, parent, false);
                break;
            }
            default:
                break;
        }
        return v;
    }

    @Override
    boolean hasContent() {
        // True only with more than six rows: 6 rows give false, 7 give true.
        return sourceBeanList != null
                && sourceBeanList.list != null
                && sourceBeanList.list.size() > 6;
    }

    @Override
    int getPageCount() {
        return pageSize10;
    }

    @Override
    int getItemViewType(int position) {
        return 0;
    }

    /**
     * Decides the checkbox in priority order: type 2 wins first; then, if the selection is
     * non-empty, membership by uid decides whatever selected_type says; only with an empty
     * selection does selected_type 0 or 1 decide.
     */
    private void bindItem(int type, BaseViewHolder holder, Object item) {
        PassSourceBeanList.PassSourceBean dataEntity = (PassSourceBeanList.PassSourceBean) item;
        switch (type) {
            case 0: {
                SourceViewHolder itemHolder = (SourceViewHolder) holder;
                if (dataEntity.headimgurl != null) {
                    imageLoader.displayImage(dataEntity.headimgurl, itemHolder.avatar, icon200Options);
                }
                itemHolder.nameView.setText(dataEntity.nickname);
                // Holders are recycled, so the alpha is reset first; otherwise a row that once
                // held a type 2 item would stay at 0.5.
                itemHolder.itemView.setAlpha(1);
                // selected_type 2: checked and locked
                if (dataEntity.selected_type==2) {
                    Logger2.logInfo(logTag,"dataEntity.selected_type == 1 "+dataEntity.nickname);
                    itemHolder.itemView.setClickable(false);
                    itemHolder.itemView.setAlpha((float) 0.5);
                    itemHolder.checkBox.setImageResource(R.drawable.icon50_checkbox_on);
                }else {
                    if (selectedList!=null && selectedList.list!=null&&selectedList.list.size()>0) {//待选已有的
                        // With a non-empty selection, an item of type 1 whose uid is not selected
                        // is still shown unchecked.
                        if (isSelectedUid(dataEntity.uid)){
                            Logger2.logInfo(logTag,"passSourceBeanList!=null YES"+dataEntity.nickname);
                            itemHolder.itemView.setClickable(true);
                            itemHolder.checkBox.setImageResource(R.drawable.icon50_checkbox_on);
                        }else {
                            Logger2.logInfo(logTag,"passSourceBeanList!=null NO"+dataEntity.nickname);
                            itemHolder.itemView.setClickable(true);
                            itemHolder.checkBox.setImageResource(R.drawable.icon50_checkbox);
                        }

                    }else {
                        // With an empty selection, any selected_type other than 0 or 1 leaves the
                        // checkbox and clickable state as the recycled view had them.
                        if (dataEntity.selected_type==0){
                            Logger2.logInfo(logTag,"dataEntity.selected_type == NO "+dataEntity.nickname);
                            itemHolder.itemView.setClickable(true);
                            itemHolder.checkBox.setImageResource(R.drawable.icon50_checkbox);
                        }
                        if (dataEntity.selected_type==1){
                            Logger2.logInfo(logTag,"dataEntity.selected_type == YES "+dataEntity.nickname);
                            itemHolder.itemView.setClickable(true);
                            itemHolder.checkBox.setImageResource(R.drawable.icon50_checkbox_on);
                        }
                    }
                }

            }
        }
    }

    private void setItemClickListener(View v, final Object item, final int position, final BaseViewHolder holder) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassSourceBeanList.PassSourceBean homeItem = (PassSourceBeanList.PassSourceBean) item;
                Logger2.logInfo(logTag,"setOnClickListener:"+homeItem.selected_type);
                // Type 2 items neither change state nor post an event.
                if (homeItem.selected_type==2){
                    Logger2.logInfo(logTag,"setOnClickListener == 1"+homeItem.selected_type);
                }else {
                SourceViewHolder viewHolder = (SourceViewHolder) holder;

                if (homeItem.selected_type==0){
                    Logger2.logInfo(logTag,"homeItem.selected_type == 0"+homeItem.selected_type);
                    selectedCount++;
                    // addToSelected indexes sourceBeanList.list with the captured position, so
                    // that position must still point at this item.
                    addToSelected(position);
                    viewHolder.checkBox.setImageResource(R.drawable.icon50_checkbox_on);
                    homeItem.selected_type=1;

                } else if (homeItem.selected_type==1){
                    Logger2.logInfo(logTag,"homeItem.selected_type == 2"+homeItem.selected_type);
                    removeSelectedByUid(homeItem.uid);
                    viewHolder.checkBox.setImageResource(R.drawable.icon50_checkbox);
                    selectedCount--;
                    homeItem.selected_type=0;
                } else {
                    Logger2.logInfo(logTag,"homeItem.selected_type == ??"+homeItem.selected_type);
                }
                // Posted after either toggle, and also for an unknown type, in which case the
                // count is unchanged.
                EventBus.getDefault().post(new SelectCountEvent(selectedCount,1));
                }
            }
        });
    }

    @Override
    Object getItem2(int position) {
        // Null for an empty list; otherwise position is used directly, with no bounds check.
        return sourceBeanList != null && sourceBeanList.list != null && sourceBeanList.list.size() > 0 ? sourceBeanList.list.get(position) : null;
    }

    @Override
    int getDataCount() {

        return (sourceBeanList != null & sourceBeanList.list != null) ? sourceBeanList.list.size() : 0;
    }

    @Override
    String getPageName() {

        return "https://api.newsapp.example/friends.php?m=Witness&a=receiverTest";
    }

    @Override
    RequestParams buildRequestParams(com.loopj.android.http.RequestParams params) {
        // The token falls back to an empty string when no application object is present; location
        // and city are sent only when non-null, and a first load always asks for page 1.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        if (SourceWhoFragment.this.location != null) {
            params.put("location", SourceWhoFragment.this.location);
        }
        if (SourceWhoFragment.this.city != null) {
            params.put("city_for_receivers", SourceWhoFragment.this.city);
        }
        params.put("page", 1);
        return params;
    }

    @Override
    ContentBean parseBean(byte[] data) {
        try {
            // Decodes the response as UTF-8 and delegates to PassSourceBeanList.getBean; any
            // exception is printed and the method returns null.
            String content = new String(data, "utf-8");
            ContentBean key;
            Logger2.logInfo(logTag,"content:" + content);
            key = PassSourceBeanList.getBean(content);
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    RequestParams buildMoreRequestParams(com.loopj.android.http.RequestParams params) {
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        if (SourceWhoFragment.this.location != null) {
            params.put("location", SourceWhoFragment.this.location);
        }
        if (SourceWhoFragment.this.city != null) {
            params.put("city_for_receivers", SourceWhoFragment.this.city);
        }
        // Asks for the next page, so the first load-more asks for page 2 after a refresh;
        // appendPage advances pageIndex once that page is appended.
        params.put("page", pageIndex + 1);
        return params;
    }

    @Override
    protected String getClassName2() {
        return "base_fragment_sourcewho_list";
    }

    @Override
    protected void onDataRefreshed(ContentBean data, boolean fromInternet) {
        sourceBeanList = (PassSourceBeanList) data;
        // When not restoring, the count is rebuilt from zero.
        if (!restoring) {
            selectedCount=0;
        }
        // sync each item's selected_type with the selected list; locked items (2) stay as they are
        for (int i = 0; i < sourceBeanList.list.size(); i++) {
            if (isSelectedUid(sourceBeanList.list.get(i).uid)) {
                if (sourceBeanList.list.get(i).selected_type!=2) {
                    sourceBeanList.list.get(i).selected_type = 1;
                }
            } else {
                if ( sourceBeanList.list.get(i).selected_type ==1) {
                    sourceBeanList.list.get(i).selected_type = 0;
                }
            }
            if (!restoring) {
                // Types 1 and 2 are both added; addToSelected skips uids already present, and the
                // count is taken from the selection afterwards.
                if (sourceBeanList.list.get(i).selected_type >= 1) {
                    selectedCount++;
                    addToSelected(i);
                }
            }
        }
        if (!restoring) {
            // Example: selection seeded with A and B; a refresh brings A, C (type 1) and D (type
            // 2). A is counted but not added again, C and D are added, so the loop's count is 3
            // while the selection size, and the posted count, is 4.
            selectedCount = selectedList.list.size();
            EventBus.getDefault().post(new SelectCountEvent(selectedCount, 1));
        }
        // super runs last, so the list is rendered with the updated selected_type values.
        super.onDataRefreshed(data, fromInternet);
    }
    /**
     * Copies only uid and nickname of the row at that position; nothing happens if the uid is
     * already selected.
     */
    private void addToSelected(int position) {
        if (!isSelectedUid(sourceBeanList.list.get(position).uid)) {

            PassSourceBeanList.PassSourceBean bean = new PassSourceBeanList.PassSourceBean();
            bean.uid = sourceBeanList.list.get(position).uid;
            bean.nickname = sourceBeanList.list.get(position).nickname;

            Logger2.logInfo(logTag,"addPassSourceBean == " +bean.nickname);
            selectedList.list.add(bean);
        }
    }

    @Override
    protected boolean isLocalCacheEnabled() {
        // Nothing is read from a local cache, so each open starts with a network load.
        return false;
    }

    private void removeSelectedByUid(String id) {
        // Removes every entry whose uid matches; nothing happens if none does.
        Iterator<PassSourceBeanList.PassSourceBean> it = selectedList.list.iterator();
        while (it.hasNext()) {
            PassSourceBeanList.PassSourceBean bean = it.next();
            String id1 = bean.uid;
            if (id1.equals(id)) {
                it.remove();
            }
        }
    }

    private boolean isSelectedUid(String id) {
        // Linear scan by uid; returns false when the selection or its list is null or empty.
        boolean result = false;
        if (selectedList != null
                && selectedList.list != null
                && selectedList.list.size() != 0
                ) {
            Iterator<PassSourceBeanList.PassSourceBean> it = selectedList.list.iterator();
            while (it.hasNext()) {
                PassSourceBeanList.PassSourceBean bean = it.next();
                String id1 = bean.uid;
                if (id1.equals(id)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Looks up the checkbox and avatar only for data items; for other holders both fields stay
     * null.
     */
    class SourceViewHolder extends BaseViewHolder {

        CircleImageView avatar;
        ImageView checkBox;

        public SourceViewHolder(View v, boolean isDataItem) {
            super(v, isDataItem);
            if (isDataItem) {
                checkBox = (ImageView) v.findViewById(R.id.iv_choose);
                avatar = (CircleImageView) v.findViewById(R.id.iv_headpic);
            }
        }

    }

    @Override
    protected boolean appendPage(ContentBean data, int pageOrder) {
        boolean hasAppend = false;
        PassSourceBeanList invitedata = (PassSourceBeanList) data;
        if (invitedata.list != null && invitedata.list.size() > 0) {
            // Locks on the fragment while the rows are extended and pageIndex is advanced.
            synchronized (this) {
                for (PassSourceBeanList.PassSourceBean item : invitedata.list) {
                    if (isSelectedUid(item.uid)) {
                        if (item.selected_type != 2) {
                            item.selected_type = 1;
                        }
                    } else if (item.selected_type == 1) {
                        item.selected_type = 0;
                    }
                }
                sourceBeanList.list.addAll(invitedata.list);
                hasAppend = true;
                pageIndex++;
            }
        }
        return hasAppend;
    }
    @Override
    protected void requestInternetData() {
        // Reset before the base request, so the next load-more after a full reload asks for page
        // 2.
        pageIndex = 1;
        super.requestInternetData();
    }
}
