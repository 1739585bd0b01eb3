package com.opera.android.dragndrop;

import unnamed.DragDropController;
import unnamed.DragDropHelper;
import unnamed.ItemCallback;

// Registers the owner as drop target listener of every button it is applied to.
public final class DragAreaDropButtonsCallback implements ItemCallback {

    /*package*/
    final DragAreaDropButtons owner;

    /*package*/
    final DragDropController target;

    public DragAreaDropButtonsCallback(DragAreaDropButtons owner, DragDropController target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onItem(Object item) {
        // Ties the button to the target controller and routes its drag callbacks to owner; items
        // must be DragAreaDropButton.
        DragDropHelper.attach((DragAreaDropButton) item, target).listener = owner;
    }

}
