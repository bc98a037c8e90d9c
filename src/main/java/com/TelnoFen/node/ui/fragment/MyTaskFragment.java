/*
 * Lists task titles handed in through setData, with an icon picked by task type, and opens
 * TaskInfoActivity for the tapped task. The list is held in a field that the inner adapter reads
 * directly, so setData only swaps the reference and asks the adapter to redraw. setData must run
 * after onCreateView, since the adapter is created there.
 */
package com.TelnoFen.node.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.TaskTitle;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;

import java.util.List;

public class MyTaskFragment extends BaseFragment {

    List<TaskTitle> taskTitleList;
    MyTaskAdapter taskAdapter;

    ListView listView;

    int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_list,null);
        // Requires an arguments bundle; without one getArguments returns null and this line
        // throws.
        type = getArguments().getInt("Type");


        listView= (ListView) view.findViewById(R.id.listview);
        taskAdapter = new MyTaskAdapter();
        listView.setAdapter(taskAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),TaskInfoActivity.class);
                // Passes the task's own id as a string, not the row position that getItemId
                // returns.
                intent.putExtra("id", taskAdapter.getId(position) +"");
                startActivity(intent);
            }
        });
        return view;

    }

    /**
     * The caller's list is stored by reference rather than copied, and null is accepted and shows
     * an empty list.
     */
    public void setData( List<TaskTitle> taskTitleList){
        this.taskTitleList = taskTitleList;
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * ListView的适配器
     */
    public class MyTaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before any data arrives.
            return taskTitleList == null ? 0 : taskTitleList.size();
        }

        @Override
        public Object getItem(int position) {
            return taskTitleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getId(int index){
            return taskTitleList.get(index).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            TaskTitle taskTitle=taskTitleList.get(position);
            // A new row view is inflated only when none is offered for reuse; recycled rows get
            // their holder back from the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_mytask, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (taskTitle.taskType==0){
                holder.imageView.setImageResource(R.drawable.task_send);
            }else if(taskTitle.taskType==1){
                holder.imageView.setImageResource(R.drawable.task_receive);
            }

            holder.contentText.setText(taskTitle.title);

            return convertView;
        }

        public class ViewHolder {
            ImageView imageView;
            TextView contentText;
            public ViewHolder(View converView){
                imageView= (ImageView) converView.findViewById(R.id.mytask_img);
                contentText= (TextView) converView.findViewById(R.id.mytask_content);
            }
        }
    }


}
