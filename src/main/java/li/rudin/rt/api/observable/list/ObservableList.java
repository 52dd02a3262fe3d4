/*
 * A list that exposes its current contents and accepts listeners for its changes.
 */
package li.rudin.rt.api.observable.list;

import java.util.List;

public interface ObservableList<T> {

    List<T> getList();

    void addListListener(ListListener<T> listener);
}
