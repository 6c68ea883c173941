/*
 * Feeds a ScrollablePanel grid. The row and column counts are the label lists' sizes plus one for
 * the header row and header column. Each cell is bound by its position, and header cells get a
 * shaded background.
 */
package com.norribex.meterboxprobes.excelview2;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kelin.scrollablepanel.library.PanelAdapter;
import com.norribex.meterboxprobes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The readings table: the first row holds the column names (DateInfo), the first column the row
 * labels (RoomInfo, the times), and cell (r, c) the text of ordersList[r-1][c-1]; a row with
 * fewer values leaves its last cells blank. The lists are kept as given, not copied.
 */
public class ScrollablePanelAdapter extends PanelAdapter {
    /**
     * The lists start empty, so an adapter with no data has one row and one column: just the
     * corner cell.
     */
    private List<RoomInfo> roomInfoList = new ArrayList<>();
    private List<DateInfo> dateInfoList = new ArrayList<>();
    private List<List<OrderInfo>> ordersList = new ArrayList<>();

    public void setRoomInfoList(List<RoomInfo> roomInfoList) {
        this.roomInfoList = roomInfoList;
    }

    public void setDateInfoList(List<DateInfo> dateInfoList) {
        this.dateInfoList = dateInfoList;
    }

    public void setOrdersList(List<List<OrderInfo>> ordersList) {
        this.ordersList = ordersList;
    }

    @Override
    public int getRowCount() {
        // One extra row for the header: 3 times give 4 rows. getColumnCount adds one in the same
        // way for the label column.
        return roomInfoList.size() + 1;
    }

    @Override
    public int getColumnCount() {
        return dateInfoList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        // Every cell has a fixed width of 96 dp (192 px at density 2.0) so the columns line up;
        // the height follows the text.
        cell.setLayoutParams(new ViewGroup.LayoutParams((int) (96 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        cell.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cell.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black));
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        TextView cell = (TextView) holder.itemView;
        String text = "";
        // The corner cell shows the time heading above the column of row labels.
        if (row == 0 && column == 0) {
            text = cell.getContext().getString(R.string.records_time);
        } else if (row == 0) {
            text = dateInfoList.get(column - 1).getDate();
        } else if (column == 0) {
            text = roomInfoList.get(row - 1).getRoomType();
        } else if (row - 1 < ordersList.size() && column - 1 < ordersList.get(row - 1).size()) {
            text = ordersList.get(row - 1).get(column - 1).getGuestName();
        }
        cell.setText(text);
        // The background is set on every bind because a recycled view may have been a header cell
        // before.
        cell.setBackgroundColor(ContextCompat.getColor(cell.getContext(),
                row == 0 || column == 0 ? R.color.records_header : R.color.white));
    }
}
