package s3.xyz.torravia.ui.inventory;

/** The three item containers the inventory screen shows. */
public enum Container { BAG, BODY, MOUNTS }
