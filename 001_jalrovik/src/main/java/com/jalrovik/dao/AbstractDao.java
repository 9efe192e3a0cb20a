package com.jalrovik.dao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaQuery;

/**
 * Base of the local database's data access objects: the common operations on one entity class,
 * run on the entity manager the subclass hands in.
 */
public abstract class AbstractDao<T>
{
    private Class<T> entityClass;

    public AbstractDao(Class<T> entityClass)
    {
        this.entityClass = entityClass;
    }

    protected abstract EntityManager getEntityManager();

    public void create(T entity)
    {
        getEntityManager().persist(entity);
    }

    public void edit(T entity)
    {
        getEntityManager().merge(entity);
    }

    public void remove(T entity)
    {
        getEntityManager().remove(entity);
    }

    public T find(Object id)
    {
        return getEntityManager().find(entityClass, id);
    }

    public List<T> findAll()
    {
        CriteriaQuery<T> cq = getEntityManager().getCriteriaBuilder().createQuery(entityClass);
        cq.select(cq.from(entityClass));
        return getEntityManager().createQuery(cq).getResultList();
    }

    public void deleteAll()
    {
        getEntityManager().createQuery("DELETE FROM " + entityClass.getSimpleName()).executeUpdate();
    }
}
