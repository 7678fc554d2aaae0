/*
 * Shows a list of CategoryItem rows in a RecyclerView and reports button taps to a listener
 * supplied by the caller. Each row is inflated from row_list. Binding reads the item at the given
 * position and fills the name and question-count labels. The row's button passes that position to
 * CategoryAdapterClickListener.click, and the caller maps the index back to its own list. The
 * adapter keeps the caller's list itself, so the row count and contents follow whatever that list
 * holds.
 */
package eq.mn.huuli;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eq.mn.huuli.Database.CategoryItem;

import java.util.ArrayList;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {

    private Context context;
    private ArrayList<CategoryItem> categoryItems;
    private CategoryAdapterClickListener categoryAdapterClickListener;

    public ActivityAdapter(Context context, ArrayList<CategoryItem> categoryItems, CategoryAdapterClickListener categoryAdapterClickListener) {
        this.context = context;
        this.categoryItems = categoryItems;
        this.categoryAdapterClickListener = categoryAdapterClickListener;
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        return new ActivityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list,parent,false));
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder,int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return categoryItems.size();
    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView, questionCountTextView;
        public Button button;

        public ActivityViewHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView)itemView.findViewById(R.id.titleTextView);
            questionCountTextView = (TextView)itemView.findViewById(R.id.questionCountTextView);
            button = (Button)itemView.findViewById(R.id.button);

        }

        /**
         * The position is captured when the row is bound. Each rebind sets a new click listener
         * over the old one, so a recycled row reports its current item.
         */
        public void setData(final int position) {

            CategoryItem categoryItem = categoryItems.get(position);
            titleTextView.setText(categoryItem.getCategoryName());
            questionCountTextView.setText(categoryItem.getQuestionCount()+" асуулттай");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryAdapterClickListener.click(position);
                }
            });
        }
    }

    public interface CategoryAdapterClickListener {
        void click(int index);
    }
}
