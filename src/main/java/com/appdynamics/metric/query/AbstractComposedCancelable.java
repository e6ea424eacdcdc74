package com.appdynamics.metric.query;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cancelable whose cancellation also cancels the related units registered with it. A unit added
 * after cancellation is canceled at once.
 */
public abstract class AbstractComposedCancelable extends AbstractCancelable {

    private final List<Cancelable> related = new CopyOnWriteArrayList<>();

    public void addRelatedCancelable(Cancelable part) {
        related.add(part);
        if (isCanceled()) {
            part.cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        for (Cancelable part : related) {
            part.cancel();
        }
    }
}
