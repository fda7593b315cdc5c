/*
 * Rows of a subject's analysis report: one per row type (错因分析, 题型, 重要程度, 知识点), each
 * listing its values with how many topics carry them.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.model.AnalyseReportInfo;
import com.pridevio.model.AnalyseReportSubItemInfo;

import java.util.ArrayList;
import java.util.List;

/** A row without items (the fallback rows when there is no report) says so. */
public class AnalyseReportAdapter extends RecyclerView.Adapter<AnalyseReportAdapter.ReportViewHolder> {

    private final LayoutInflater inflater;
    private final List<AnalyseReportInfo> data = new ArrayList<AnalyseReportInfo>();

    public AnalyseReportAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /** The rows shown; callers clear it and add rows with addData, then notify. */
    public List<AnalyseReportInfo> getData() {
        return data;
    }

    /** Adds the row under the given type title. */
    public void addData(String type, AnalyseReportInfo info) {
        info.type = type;
        data.add(info);
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportViewHolder(inflater.inflate(R.layout.item_analyse_report, parent, false));
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        AnalyseReportInfo info = data.get(position);
        holder.typeText.setText(info.type);
        StringBuilder items = new StringBuilder();
        if (info.subItemInfos != null) {
            for (AnalyseReportSubItemInfo item : info.subItemInfos) {
                items.append(items.length() > 0 ? "\n" : "").append(item.name).append("：").append(item.count).append("题");
            }
        }
        holder.itemsText.setText(items.length() > 0 ? items.toString() : "暂无数据");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        final TextView typeText;
        final TextView itemsText;

        ReportViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_report_type);
            itemsText = (TextView) itemView.findViewById(R.id.tv_report_items);
        }
    }
}
