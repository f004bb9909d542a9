package s1;

public class InventoryRequests {
}
