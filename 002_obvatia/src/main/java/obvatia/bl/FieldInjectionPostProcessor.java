package obvatia.bl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * Fills the plain fields of the application's beans (e.g. {@code private transient IPDPlant pdPlant;}): every
 * null instance field of an {@code obvatia} bean, declared in an {@code obvatia} class, whose type has exactly
 * one bean gets that bean.
 */
public class FieldInjectionPostProcessor implements BeanPostProcessor, BeanFactoryAware {

	private DefaultListableBeanFactory beanFactory;

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = (DefaultListableBeanFactory) beanFactory;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		for (Class<?> c = bean.getClass(); c != null && c.getName().startsWith("obvatia."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
					inject(bean, field);
				}
			}
		}
		return bean;
	}

	private void inject(Object bean, Field field) {
		String[] candidates = Arrays.stream(beanFactory.getBeanNamesForType(field.getType()))
				.filter(name -> !beanFactory.containsBeanDefinition(name) || beanFactory.getBeanDefinition(name).isAutowireCandidate()).toArray(String[]::new);
		if (candidates.length != 1) {
			return;
		}
		try {
			field.setAccessible(true);
			if (field.get(bean) == null) {
				field.set(bean, beanFactory.getBean(candidates[0]));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Cannot fill " + field, e);
		}
	}
}
