package obvatia.dal;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NestedTransactionProcessException;

import java.lang.reflect.Method;
import java.sql.Savepoint;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Around advice for methods annotated with AbsTransactional or AbsServerTransactional, or for any
 * method of a class carrying either annotation. Client transactions are bound to the current
 * session, and server transactions have none.
 */
@Aspect
public class AbsTransactionAspect {

    private static final Logger log = Logger.getLogger(AbsTransactionAspect.class);

    /**
     * Matches bean with @AbsTransactional
     */
    @Pointcut("within(@obvatia.dal.AbsTransactional *)")
    public void beanWithAbsTransactionalAnnotation() {
    }

    /**
     * Matches bean with @AbsServerTransactional
     */
    @Pointcut("within(@obvatia.dal.AbsServerTransactional *)")
    public void beanWithAbsServerTransactionalAnnotation() {
    }

    /**
     * Matches all method executions
     */
    @Pointcut("execution(* *(..))")
    public void transactionalMethod() {
    }

    /**
     * Defines pointcut for AbsTransactional.
     */
    @Pointcut("transactionalMethod() && beanWithAbsTransactionalAnnotation()")
    public void methodInsideBeanWithTransAnnotation() {
    }

    /**
     * Defines pointcut for AbsServerTransactional.
     */
    @Pointcut("transactionalMethod() && beanWithAbsServerTransactionalAnnotation()")
    public void methodInsideBeanWithServerTransAnnotation() {
    }

    /**
     * Defines an advise for AbsTransactional annotation or bean with AbsTransactional
     *
     * @param proceedingJoinPoint the intercepted join point
     * @return Object
     * @throws Throwable
     */
    @Around(value = ("methodInsideBeanWithTransAnnotation() || " +
            "@annotation(obvatia.dal.AbsTransactional)"))
    public Object adviceAroundTransactional(ProceedingJoinPoint proceedingJoinPoint)
            throws Throwable {
        MethodSignature msign = (MethodSignature) proceedingJoinPoint.getSignature();
        Method method = msign.getMethod();

        // An annotation on the method wins over one on the class.
        AbsTransactional absTransAnnotation =
                method.getAnnotation(AbsTransactional.class) != null ?
                        method.getAnnotation(AbsTransactional.class) :
                        proceedingJoinPoint.getTarget().getClass().getAnnotation(AbsTransactional.class);

        boolean doCommit = absTransAnnotation.doCommit();
        boolean batchMode = absTransAnnotation.batchMode();
        Class<? extends Exception>[] throwToClient = absTransAnnotation.throwToClient();

        return adviceAroundAnyTransactional(proceedingJoinPoint, false, batchMode,
                doCommit, absTransAnnotation.propagation(), throwToClient);
    }

    /**
     * Defines an advise for AbsServerTransactional annotation.
     *
     * @param proceedingJoinPoint the intercepted join point
     * @return Object
     * @throws Throwable
     */
    @Around("methodInsideBeanWithServerTransAnnotation() || " +
            "@annotation(obvatia.dal.AbsServerTransactional)")
    public Object adviceAroundServerTransactional(ProceedingJoinPoint proceedingJoinPoint)
            throws Throwable {
        MethodSignature msign = (MethodSignature) proceedingJoinPoint.getSignature();
        Method method = msign.getMethod();

        AbsServerTransactional absTransAnnotation =
                method.getAnnotation(AbsServerTransactional.class) != null ?
                        method.getAnnotation(AbsServerTransactional.class) :
                        proceedingJoinPoint.getTarget().getClass().getAnnotation(AbsServerTransactional.class);

        boolean doCommit = absTransAnnotation.doCommit();
        // Server transactions never use the batch transaction manager.
        boolean batchMode = false;
        Class<? extends Exception>[] throwToClient = absTransAnnotation.throwToClient();

        return adviceAroundAnyTransactional(proceedingJoinPoint, true, batchMode,
                doCommit, absTransAnnotation.propagation(), throwToClient);
    }


    /**
     * Generalized advise for transactional and server transactional method behavior.
     *
     * @param proceedingJoinPoint the intercepted join point
     * @return Object
     * @throws Throwable
     */
    private Object adviceAroundAnyTransactional(ProceedingJoinPoint proceedingJoinPoint,
                                                boolean serverTransaction, boolean batchMode, boolean doCommit,
                                                AbsPropagation propagation, Class<? extends Exception>[] throwToClient)
            throws Throwable {
        String className = proceedingJoinPoint.getTarget().getClass().getName();
        String simpleClassName = proceedingJoinPoint.getTarget().getClass().getSimpleName();
        String methodName = proceedingJoinPoint.getSignature().getName();

        log.debug("Before invoking method:" + className + "." + methodName +
                " (doCommit=" + doCommit + ", propagation=" + propagation + ") with PARAMS: " +
                Arrays.asList(proceedingJoinPoint.getArgs()));

        // Only Exception is caught below, so Errors pass through without reaching the handler.
        try {
            Session session = null;
            if (!serverTransaction) {
                session = AppServer.getCurrentSession();
            }

            // With no propagation a new transaction is always opened below.
            if (propagation != null) {
                // Just evaluate the method in the current transaction
                // or with no transaction if there is none being available
                if (propagation.equals(AbsPropagation.SUPPORTS)) {

                    // SUPPORTS never opens a transaction and never commits, whatever doCommit
                    // says.
                    return invokeInNestedTransaction(propagation, proceedingJoinPoint, session, false, throwToClient);
                }

                // Run in the current transaction if there is one
                // or a new transaction will be created otherwise
                if (propagation.equals(AbsPropagation.REQUIRED) || propagation.equals(AbsPropagation.NESTED)) {

                    // REQUIRED and NESTED join an open transaction without committing, so commit
                    // is left to the layer that opened it. With none open, and for every other
                    // propagation, a new transaction is opened.
                    if (AppServer.getTransactionsNumber() > 0) {
                        return invokeInNestedTransaction(propagation, proceedingJoinPoint, session, false, throwToClient);
                    }
                }
            }

            Transaction trans = null;
            try {
                TransactionManager manager = batchMode ? TransactionManager.getInstance("BATCH") :
                        TransactionManager.getInstance();

                // get transaction: client or server
                if (session != null) {
                    trans = manager.getTransaction(session, simpleClassName, methodName);
                } else {
                    trans = manager.getServerTransaction(simpleClassName, methodName);
                }

                // Checked before startNestedTransaction, so this transaction is not yet counted.
                // Example: three already open gives a count of 3, which is above 2 and gets
                // logged.
                if (shouldLogExtraDatabaseTransactions(className, methodName)) {
                    String message = "Transactions already exist (number of already existing trans is " +
                            AppServer.getTransactionsNumber() + "). " +
                            "Current transaction: (Transaction@" + trans.getUniqueID() + ") from " +
                            className + "." + methodName + " with PARAMS: " + Arrays.asList(proceedingJoinPoint.getArgs());
                    // log error
                    log.fatal(message);
                    ExceptionHandlerServer.addToLogOnly(message, 5);
                }

                try {
                    // Start and end are paired in finally so the open-transaction count stays
                    // balanced even when the method throws. End runs before the transaction is
                    // released.
                    AppServer.startNestedTransaction(trans);

                    // A NESTED call that had to open a new transaction still sets a savepoint
                    // inside it.
                    return invokeInNestedTransaction(propagation, proceedingJoinPoint, session, doCommit, throwToClient);
                } finally {
                    AppServer.endNestedTransaction();
                }
            } finally {
                if (trans != null) {
                    TransactionManager.getInstance().releaseTransaction(trans);
                }
            }
        } catch (Exception e) {
            // Exceptions listed in throwToClient skip the handler, and all are rethrown. Nested
            // advised calls each pass through here, so an unlisted exception reaches the handler
            // once per layer.
            if (!shouldThrowExceptionToClient(throwToClient, e)) {
                ExceptionHandlerServer.handle(e);
            }
            throw e;
        }
    }

    /**
     * Returns true if database transactions should be logged for current class and method.
     * <p/>
     * Logs when more than 2 transactions are already open, except for the excluded classes.
     *
     * @param className  fully qualified class name of the target
     * @param methodName name of the invoked method
     * @return true if the extra transactions should be logged
     */
    public boolean shouldLogExtraDatabaseTransactions(String className, String methodName) {
        // Example: with 3 transactions open, a call from a class in obvatia.bl.invgen is still not
        // logged.
        return (AppServer.getTransactionsNumber() > 2) &&
                // Do not log if
                !(className.equals("obvatia.dal.applicationaccess.PDReportParam") && methodName.equals("createReportParams")) &&
                // do not log transactions for classes in obvatia.bl.invgen
                !className.startsWith("obvatia.bl.invgen.") &&
                // do not log transactions for LogProcessJob
                !className.equals("obvatia.bl.applicationaccess.LogProcessJob")
                ;
    }

    /**
     * Proceeds with the join point, setting a savepoint for NESTED propagation
     * and committing the current transaction when doCommit is set.
     *
     * @param proceedingJoinPoint the intercepted join point
     * @param session             current client session or null
     * @param doCommit            whether to commit after proceeding
     * @param throwToClient       exception classes passed through to the client
     * @return Object
     * @throws Throwable
     */
    private Object invokeInNestedTransaction(AbsPropagation propagation,
                                             ProceedingJoinPoint proceedingJoinPoint,
                                             Session session, boolean doCommit,
                                             Class<? extends Exception>[] throwToClient)
            throws Throwable {

        Object returnObject = null;
        Savepoint sv = null;

        try {

            // Only NESTED sets a savepoint. The other propagations roll back the whole transaction
            // or nothing.
            if (propagation.equals(AbsPropagation.NESTED)) {
                sv = Transaction.getConnection().setSavepoint();
            }

            returnObject = proceedingJoinPoint.proceed();

            if (doCommit) {
                Transaction.commit();
            }

        } catch (NestedTransactionProcessException ntpe) {

            // With a savepoint, the failure is undone back to it, logged and swallowed, and the
            // method returns null to its caller.
            if (propagation.equals(AbsPropagation.NESTED)
                    && (sv != null)) {
                Transaction.getConnection().rollback(sv);
                ExceptionHandlerServer.handleWithLogOnly(ntpe, "");
            } else {
                // Only a layer that commits rolls back. A joined layer leaves rollback to the
                // layer that opened the transaction.
                if (doCommit) {
                    Transaction.rollback();
                }
                throw ntpe;
            }

        } catch (Exception e) {
            if (doCommit) {
                Transaction.rollback();
            }
            throw e;
        }

        return returnObject;
    }


    /**
     * Returns true if exception passed as an argument is instanceof one of the given classes.
     *
     * @param throwToClient - Array of Class objects
     * @param e             - A given exception
     * @return - true if exception is instanceof any of the class passed as an array, false otherwise
     */
    private boolean shouldThrowExceptionToClient(Class<? extends Exception>[] throwToClient,
                                                 Exception e) {
        // A null array or exception means the handler runs.
        if ((throwToClient == null) || (e == null))
            return false;

        for (Class<? extends Exception> c : throwToClient) {
            // isAssignableFrom also matches subclasses of the listed exceptions.
            if (c.isAssignableFrom(e.getClass())) {
                return true;
            }
        }
        return false;
    }
}
