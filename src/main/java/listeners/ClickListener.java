/*
 * Click listener shared by two kinds of row. holder and target are plain Objects cast by kind at
 * click time, so a kind paired with the wrong holder or target type fails with ClassCastException
 * on the tap, not at construction.
 */
package listeners;

import android.view.View;

import com.mg.smplan.BaseItemViewHolder;
import com.mg.smplan.BaseListFragment;
import com.mg.smplan.CatListActivity;
import com.mg.smplan.TaskViewHolder;

/**
 * Row click of the list screens. Kind 1: a list row of a BaseListFragment selects that row. Kind
 * 2: a row of the list manager (CatListActivity) opens that list.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object holder;
    public final Object target;

    public ClickListener(int kind, Object holder, Object target) {
        this.kind = kind;
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 1: {
                BaseItemViewHolder item = (BaseItemViewHolder) holder;
                // The holder may be unbound while a reload runs; such taps are ignored.
                int position = item.getAdapterPosition();
                // -1 is RecyclerView's no-position value; the row's color and shown title go along
                // with its position.
                if (position != -1)
                    ((BaseListFragment) target).selectItem(position, item.resolveColor(), item.titleView.getText().toString());
                break;
            }
            // Any kind other than 1 lands here.
            default: {
                TaskViewHolder row = (TaskViewHolder) holder;
                // openCategory gets the row's stable item id, narrowed to int, not its adapter
                // position.
                if (row.getAdapterPosition() != -1)
                    ((CatListActivity) target).openCategory((int) row.getItemId());
                break;
            }
        }
    }
}
