/*
 * Wraps a ParcelFactory in a Parcelable.ClassLoaderCreator: both createFromParcel forms and
 * newArray forward to the factory, and the loader-less form passes a null class loader, so the
 * factory alone decides how to read.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds a Parcelable.ClassLoaderCreator (API 13+) that hands the class loader to the factory.
 */
class CreatorFactory {

	static <T> Parcelable.Creator<T> newCreator(final ParcelFactory<T> factory) {
		return new Parcelable.ClassLoaderCreator<T>() {

			@Override
			public T createFromParcel(Parcel source) {
				return factory.createFromParcel(source, null);
			}

			@Override
			public T createFromParcel(Parcel source, ClassLoader loader) {
				return factory.createFromParcel(source, loader);
			}

			@Override
			public T[] newArray(int size) {
				return factory.newArray(size);
			}
		};
	}
}
