/*
 * Shows SubItem rows in a RecyclerView using one row layout, each row with a title, a
 * question-range or count label and a button. The holder fills its row from the shared subItems
 * list by position. A button press passes that position to the listener given to the constructor.
 */
package eq.mn.huuli;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eq.mn.huuli.Database.SubItem;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ActivityViewHolder> {
	
    private Context context;
    private ArrayList<SubItem> subItems;
    private SubAdapterClickListener subAdapterClickListener;
    /**
     * Questions per page, used to turn a row's position into the number of its first question.
     */
    private int pagination;
    
    public ListAdapter(Context context, ArrayList<SubItem> subItems, int pagination, SubAdapterClickListener subAdapterClickListener){
        this.context = context;
        this.subItems = subItems;
        this.subAdapterClickListener = subAdapterClickListener;
        this.pagination = pagination;
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ActivityViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_list1, parent, false));
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {

        holder.setData(position);

    }

    @Override
    public int getItemCount() {
        return subItems.size();
    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        
        public TextView titleTextView;
        public TextView countTextView;
        public Button button;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            countTextView = (TextView) itemView.findViewById(R.id.questionCountTextView);
            button = (Button) itemView.findViewById(R.id.button);
        }

        public void setData(final int position) {

            SubItem subItem = subItems.get(position);

            titleTextView.setText(subItem.getSubItemName());
            // Every row but the last shows the range of question numbers it covers: from
            // pagination × position + 1 to that value plus the row's own question count. With
            // pagination 10, position 2 and 10 questions, the label reads (21 - 30). The last row
            // shows its stored question count instead.
            if(position == subItems.size() - 1){
                countTextView.setText(subItem.getSubItemCount() + " асуултай" );
            }else {
                countTextView.setText("(" + ((pagination * position) + 1) + " - " + ((pagination * position) + subItem.getQuestionItems().size()) + ")");
            }

            // A new listener is set on each bind, so a recycled holder reports the position it was
            // last bound to, not an earlier one.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subAdapterClickListener.click(position);
                }
            });

        }

    }
    
    /**
     * Implemented by the adapter's owner to react to a row's button; it receives only the index
     * into subItems.
     */
    public interface SubAdapterClickListener{
        
        void click(int position);
        
    }
    
}
