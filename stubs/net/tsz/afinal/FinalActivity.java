/*
 * Stand-in for afinal's FinalActivity, which no registry serves: after setContentView every field
 * marked @ViewInject is set to findViewById(id), and a named click method is called with the view.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		try {
			for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					if (inject == null)
						continue;
					View view = findViewById(inject.id());
					field.setAccessible(true);
					field.set(this, view);
					if (!inject.click().isEmpty())
						bindClick(view, getClass().getMethod(inject.click(), View.class));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Returns a plain View, as in the SDK that afinal was built against. */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	private void bindClick(View view, final Method method) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(FinalActivity.this, v);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
