/*
 * Lists the logged-in user's payment channels as PaymentOptionView rows and tracks which one is
 * selected. loadPaymentChannels fills the list from the user's payment-channels link and
 * preselects the channel whose id matches the one stored in prefs. The loading and
 * direct-selection flags are pushed into the row views on every bind. setIsLoading redraws all
 * rows and blocks clicks while set, and onItemClick redraws both the previously and the newly
 * selected rows.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import no.syrorix.android.architectureutils.adapter.RecyclerViewAdapterBase;
import no.syrorix.android.architectureutils.adapter.ViewWrapper;
import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.exception.NotLoggedInException;
import no.syrorix.mobillett.model.PaymentChannel;
import no.syrorix.mobillett.model.User_LinkyExtKt;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.PaymentOptionView;
import no.syrorix.mobillett.view.PaymentOptionView_;

public class PaymentOptionsAdapter extends RecyclerViewAdapterBase<PaymentChannel, PaymentOptionView>
{

    protected Context context;

    /**
     * Index of the selected channel, or RecyclerView.NO_POSITION while nothing is selected.
     */
    private int selected = RecyclerView.NO_POSITION;

    private boolean isLoading;

    private boolean isDirectSelection;

    /**
     * canRefillOnly drops channels that cannot be used for refill, and isDirectSelection is kept
     * for later binds. The application object is reached through context, so context must be set
     * first.
     */
    public void loadPaymentChannels(boolean canRefillOnly, boolean isDirectSelection)
    {
        this.isDirectSelection = isDirectSelection;
        MobillettApplication application = (MobillettApplication) context.getApplicationContext();
        // The list and its selection are cleared before loading, so if resolving the link fails,
        // the adapter is left empty with nothing selected.
        clear();
        selected = RecyclerView.NO_POSITION;

        try
        {
            // i counts only the channels that were added, so selected indexes the shown list. For
            // example, with canRefillOnly and channels A (no refill), B and C, where C matches
            // prefs, A is skipped, B gets index 0 and C gets index 1, so selected becomes 1.
            int i = 0;
            for (PaymentChannel channel : User_LinkyExtKt.getPaymentChannelsLink(application.getUser()).getResource().getItems())
            {
                if (!canRefillOnly || channel.canUseForRefill())
                {
                    add(channel);

                    if (channel.getId().equals(application.getPrefs().getPaymentChannelId()))
                    {
                        // If several added channels share the stored id, the last one wins.
                        selected = i;
                    }

                    i++;
                }
            }
        }
        catch (LinkNotResolvedException ignored)
        {
        }
        catch (NoSuchLinkException ignored)
        {
        }
        catch (NotLoggedInException ignored)
        {
        }
    }

    @Override
    public void onBindViewHolder(final ViewWrapper<PaymentChannel, PaymentOptionView> holder, int position)
    {
        super.onBindViewHolder(holder, position);

        // Both flags are reapplied on every bind, which is how setIsLoading's full redraw reaches
        // each view.
        holder.getView().setIsLoading(isLoading);
        holder.getView().setIsDirectSelection(isDirectSelection);
    }

    @Override
    public void onItemClick(int adapterPosition, PaymentOptionView view, PaymentChannel item)
    {
        // While loading, clicks are ignored completely, including the base class's click handling,
        // and the selection stays as it was.
        if (!isLoading)
        {
            super.onItemClick(adapterPosition, view, item);

            // The old row is redrawn with its item as payload before selected moves, so both the
            // old and the new row get refreshed.
            if (selected != RecyclerView.NO_POSITION)
            {
                notifyItemChanged(selected, getItems().get(selected));
            }

            selected = adapterPosition;

            notifyItemChanged(adapterPosition, item);
        }
    }

    @Override
    protected PaymentOptionView onCreateItemView(ViewGroup parent, int viewType)
    {
        return PaymentOptionView_.build(context);
    }

    /**
     * Redraws every row with its item as payload, so onBindViewHolder pushes the new flag into
     * each view.
     */
    public void setIsLoading(boolean isLoading)
    {
        this.isLoading = isLoading;

        for (int i = 0; i < getItemCount(); i++)
        {
            notifyItemChanged(i, getItems().get(i));
        }
    }
}
