package events;

/** Tells a generation screen that its gate asks for the paywall before generating. */
public class PurchaseEvent {
}
