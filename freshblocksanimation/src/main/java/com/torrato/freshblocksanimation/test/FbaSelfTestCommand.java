/*
 * Registers a client chat command, under the literals FBA_TEST and fba_test, that runs
 * FbaSelfTest.runAll and reports the result, reaching Fabric and Brigadier only by reflection.
 * register hands a dynamic proxy of the Fabric client command registration callback to the event.
 * When the event fires, the proxy calls registerLiteral for each spelling with the dispatcher it
 * receives. registerLiteral builds the literal, attaches a proxied Brigadier Command that runs the
 * tests and calls sendFeedback, and registers it. invokeOneArg and rootMessage serve as shared
 * reflection and error-text helpers.
 */
package com.torrato.freshblocksanimation.test;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

/**
 * Клиентская slash-команда для тестового клиента: {@code /FBA_TEST}.
 *
 * <p>Регистрируется через рефлексию на Fabric client-command v2, без
 * compile-time зависимости от Fabric API; если API нет, регистрация
 * просто логирует ошибку.
 */
public final class FbaSelfTestCommand {
    private FbaSelfTestCommand() {
    }

    /**
     * Any failure is caught as Throwable and printed with its root cause, so client startup
     * continues without the command. This includes a Fabric class that cannot be found.
     */
    public static void register() {
        try {
            Class<?> callbackType = Class.forName("net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback");
            Object event = callbackType.getField("EVENT").get(null);
            Object callback = Proxy.newProxyInstance(
                    callbackType.getClassLoader(),
                    new Class<?>[]{callbackType},
                    (proxy, method, args) -> {
                        // Object methods called on the proxy, such as hashCode or equals, get
                        // identity semantics here instead of reaching the registration branch.
                        if (method.getDeclaringClass() == Object.class) {
                            return switch (method.getName()) {
                                case "toString" -> "FBA self-test command callback";
                                case "hashCode" -> System.identityHashCode(proxy);
                                case "equals" -> proxy == (args == null ? null : args[0]);
                                default -> null;
                            };
                        }
                        // With no first argument there is no dispatcher to register on, so the
                        // call does nothing.
                        if (args == null || args.length == 0 || args[0] == null) {
                            return null;
                        }
                        Object dispatcher = args[0]; // CommandDispatcher<FabricClientCommandSource>
                        // Both spellings are registered because Brigadier matches literals
                        // case-sensitively.
                        registerLiteral(dispatcher, "FBA_TEST");
                        registerLiteral(dispatcher, "fba_test");
                        return null;
                    });
            invokeOneArg(event, "register", callback);
            System.out.println("[FBA TEST] /FBA_TEST registered (client command)");
        } catch (Throwable t) {
            System.err.println("[FBA TEST] FAIL | command registration | " + rootMessage(t));
        }
    }

    /**
     * Tries ClientCommands first and falls back to ClientCommandManager, using the first public
     * static literal(String). Failures are thrown to whoever invokes the callback, not to
     * register's catch.
     */
    private static void registerLiteral(Object dispatcher, String name) throws Exception {
        Class<?> manager;
        try {
            manager = Class.forName("net.fabricmc.fabric.api.client.command.v2.ClientCommands");
        } catch (ClassNotFoundException e) {
            manager = Class.forName("net.fabricmc.fabric.api.client.command.v2.ClientCommandManager");
        }
        Method literal = null;
        for (Method m : manager.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getName().equals("literal")
                    && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) {
                literal = m;
                break;
            }
        }
        if (literal == null) {
            throw new NoSuchMethodException("ClientCommandManager.literal(String)");
        }
        Object literalArg = literal.invoke(null, name); // LiteralArgumentBuilder<FabricClientCommandSource>

        Class<?> commandIface = Class.forName("com.mojang.brigadier.Command");
        Object command = Proxy.newProxyInstance(
                commandIface.getClassLoader(), new Class<?>[]{commandIface}, (proxy, method, args) -> {
                    // run is matched by name before the Object-method check. It returns 1 when no
                    // test failed and 0 otherwise, so the command result also carries the outcome.
                    if (method.getName().equals("run")) {
                        FbaSelfTest.Summary summary = FbaSelfTest.runAll();
                        if (args != null && args.length > 0) {
                            sendFeedback(args[0], summary);
                        }
                        return summary.failures() == 0 ? 1 : 0;
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "toString" -> "FBA_SELF_TEST";
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "equals" -> proxy == (args == null ? null : args[0]);
                            default -> null;
                        };
                    }
                    return null;
                });
        // executes must be attached before register, because Brigadier builds the node from the
        // builder as it stands at registration.
        invokeOneArg(literalArg, "executes", command);
        invokeOneArg(dispatcher, "register", literalArg);
    }

    /** sendFeedback(Component) через рефлексию по CommandContext. */
    private static void sendFeedback(Object context, FbaSelfTest.Summary summary) {
        // On success the text shows the pass and skip counts; otherwise it shows only the failure
        // count. For example, 3 failures give "FBA_TEST: FAIL (3 fail)".
        try {
            Object source = context.getClass().getMethod("getSource").invoke(context);
            String text = summary.failures() == 0
                    ? "FBA_TEST: PASS (" + summary.passes() + " pass, " + summary.skips() + " skip) \u2014 details in latest.log"
                    : "FBA_TEST: FAIL (" + summary.failures() + " fail) \u2014 details in latest.log";
            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            Object component = componentClass.getMethod("literal", String.class).invoke(null, text);
            // Uses the first one-argument sendFeedback or sendSystemMessage that accepts the
            // Component. If none matches, nothing is sent and no error is raised.
            for (Method m : source.getClass().getMethods()) {
                if ((m.getName().equals("sendFeedback") || m.getName().equals("sendSystemMessage"))
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(component)) {
                    m.invoke(source, component);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // чат-фидбек best-effort
        }
    }

    /**
     * Takes the first public one-parameter method with this name whose parameter accepts the
     * argument's class or is any interface type. A null argument matches any such overload.
     */
    private static Object invokeOneArg(Object target, String name, Object arg) throws Exception {
        Method method = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1
                    && (arg == null || m.getParameterTypes()[0].isAssignableFrom(arg.getClass())
                    || m.getParameterTypes()[0].isInterface())) {
                method = m;
                break;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + name + "(1 arg)");
        }
        // Needed because getMethods can return public methods of non-public classes, which invoke
        // would otherwise reject.
        method.setAccessible(true);
        return method.invoke(target, arg);
    }

    /**
     * Walks to the deepest cause, stopping at a self-cause, and formats it as the simple class
     * name plus the message. For example, a NoSuchMethodException with message m prints as
     * "NoSuchMethodException: m"; a null or blank message leaves only the name.
     */
    private static String rootMessage(Throwable error) {
        Throwable root = error;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String message = root.getMessage();
        return root.getClass().getSimpleName() + (message == null || message.isBlank() ? "" : ": " + message);
    }
}
