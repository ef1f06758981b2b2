package unnamed;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds Parcelable.Creator objects that delegate to a ParcelFactory.
 */
public class ParcelableHelper {

	/**
	 * Creates a {@link Parcelable.Creator} for {@code T} that delegates to the
	 * given factory.
	 * 
	 * @param factory
	 *            Factory using to create {@code T} instances.
	 */
	public static <T> Parcelable.Creator<T> createCreator(ParcelFactory<T> factory) {
		// On API 13+ CreatorFactory's creator hands the class loader on; CreatorImpl serves older
		// levels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return CreatorFactory.newCreator(factory);
		}
		return new CreatorImpl<T>(factory);
	}

	static class CreatorImpl<T> implements Parcelable.Creator<T> {
		final ParcelFactory<T> delegate;

		public CreatorImpl(ParcelFactory<T> delegate) {
			this.delegate = delegate;
		}

		public T createFromParcel(Parcel source) {
			// Always passes a null class loader to the factory.
			return delegate.createFromParcel(source, null);
		}

		public T[] newArray(int size) {
			return delegate.newArray(size);
		}
	}

}
