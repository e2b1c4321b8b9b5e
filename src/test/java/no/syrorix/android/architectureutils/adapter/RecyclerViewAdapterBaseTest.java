package no.syrorix.android.architectureutils.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerViewAdapterBaseTest {

    static class NameView extends TextView implements ViewWrapper.Binder<String> {
        NameView(Context context) {
            super(context);
        }

        @Override
        public void bind(String data) {
            setText(data);
        }
    }

    static class NameAdapter extends RecyclerViewAdapterBase<String, NameView> {
        @Override
        protected NameView onCreateItemView(ViewGroup parent, int viewType) {
            return new NameView(RuntimeEnvironment.getApplication());
        }
    }

    private final NameAdapter adapter = new NameAdapter();

    @Test
    public void filterKeepsTheItemsContainingTheText() {
        adapter.addAll(Arrays.asList("Oslo S", "Bergen", "Lillestrøm", "Oslo lufthavn"));

        adapter.filter("oslo");

        assertEquals(Arrays.asList("Oslo S", "Oslo lufthavn"), adapter.getItems());
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void emptyFilterShowsAllItemsAgain() {
        adapter.addAll(Arrays.asList("Oslo S", "Bergen"));
        adapter.filter("Bergen");

        adapter.filter(null);

        assertEquals(Arrays.asList("Oslo S", "Bergen"), adapter.getItems());
    }
}
