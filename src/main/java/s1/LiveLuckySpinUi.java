package s1;

/** Bridges {@link LuckySpinUi} calls to the shipping {@link GameScr} state. */
public final class LiveLuckySpinUi implements LuckySpinUi {
    @Override
    public boolean isOpen() {
        return GameScr.isLuckySpinActive();
    }

    @Override
    public void selectCard(int index) {
        // The index must be set before the request, which sends the card stored in indexSelect.
        GameScr.indexSelect = index;
        ResourceRequests.selectCard(Session_ME.getInstance());
    }
}
