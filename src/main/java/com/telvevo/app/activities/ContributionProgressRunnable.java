/*
 * Runs after a contributor row is laid out. It copies the row's size into its progress bar and
 * sets the bar to this contributor's count divided by the largest count in the activity's list.
 */
package com.telvevo.app.activities;

import com.telvevo.app.model.Contribution;

/**
 * Sizes a contributor row's bar, once the row is laid out, to its count over the largest count.
 */
public class ContributionProgressRunnable implements Runnable {

    private Contribution contribution;
    private ContributionActivity.ContributionAdapter.ContributionViewHolder holder;

    public ContributionProgressRunnable(ContributionActivity.ContributionAdapter adapter, Contribution contribution,
             ContributionActivity.ContributionAdapter.ContributionViewHolder holder) {
        this.contribution = contribution;
        this.holder = holder;
    }

    @Override
    public void run() {
        // Starting at 1 keeps the divisor above zero when the list is empty or every count is 0.
        int max = 1;
        // The maximum is computed afresh over the whole list each time this runs, from the
        // activity behind the row's context.
        for (Contribution c : ((ContributionActivity) holder.itemView.getContext()).contributions) {
            max = Math.max(max, c.count);
        }
        holder.progressBar.setParentWidth(holder.itemLayout.getWidth());
        holder.progressBar.setParentHeight(holder.itemLayout.getHeight());
        // With counts 3, 12 and 6, max is 12, so the row with count 3 gets 3/12 = 0.25.
        holder.progressBar.setProgress((float) contribution.count / max);
    }
}
