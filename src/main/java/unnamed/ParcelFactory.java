/*
 * Creates typed objects from a Parcel using a given class loader, and arrays of that type.
 */
package unnamed;

import android.os.Parcel;

public interface ParcelFactory<T> {
	T createFromParcel(Parcel parcel, ClassLoader classLoader);

	T[] newArray(int size);
}
