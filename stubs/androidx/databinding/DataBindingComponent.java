// Stand-in for androidx.databinding.DataBindingComponent (androidx.databinding:databinding-runtime, not served).
package androidx.databinding;

public interface DataBindingComponent {
}
