/*
 * Tests the auto-configured BeanPropertyBinder, which sets, binds and reads nested bean properties
 * through the shared conversion service. The context runner loads the conversion and binder
 * auto-configurations and adds a date registrar with a "dd.MM.yyyy" pattern, so strings only turn
 * into LocalDate in that pattern. The tests cover nested paths, type conversion, rejection of
 * unknown properties and bad values, and turning the binder off by a property.
 */
package com.mirario.infras.beans.binder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mirario.infras.beans.binder.autoconfigure.BeanPropertyBinderAutoConfiguration;
import com.mirario.infras.beans.conversion.autoconfigure.ConversionServiceAutoConfiguration;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.NotWritablePropertyException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.format.FormatterRegistrar;
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar;

class BeanPropertyBinderTest {

    public static class Order {
        /**
         * Starts null; the first test shows a nested path creates it on demand.
         */
        private Customer customer;
        private int amount;

        public Customer getCustomer() { return customer; }
        public void setCustomer(Customer customer) { this.customer = customer; }
        public int getAmount() { return amount; }
        public void setAmount(int amount) { this.amount = amount; }
    }

    public static class Customer {
        private String name;
        private LocalDate birthday;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public LocalDate getBirthday() { return birthday; }
        public void setBirthday(LocalDate birthday) { this.birthday = birthday; }
    }

    /**
     * A new context is built for each run call, so the tests share no beans.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConversionServiceAutoConfiguration.class,
                    BeanPropertyBinderAutoConfiguration.class))
            .withBean(FormatterRegistrar.class, () -> {
                // Supplying this registrar as a bean shows that the conversion auto-configuration
                // uses registrars from the context.
                DateTimeFormatterRegistrar registrar = new DateTimeFormatterRegistrar();
                registrar.setDateFormatter(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy"));
                return registrar;
            });

    @Test
    void setsBindsAndReadsNestedPropertiesThroughTheConversionService() {
        runner.run(context -> {
            BeanPropertyBinder binder = context.getBean(BeanPropertyBinder.class);
            Order order = new Order();

            // The order has no customer yet; later reads of getCustomer() show the binder created
            // one to hold the name.
            binder.setPropertyValue(order, "customer.name", "alice");
            Map<String, Object> values = new HashMap<>();
            // A String value is converted to the int property, so "42" sets amount to 42.
            values.put("amount", "42");
            // Parsed with the registrar's "dd.MM.yyyy" pattern, giving 24 December 2001.
            values.put("customer.birthday", "24.12.2001");
            binder.bindProperties(order, values);

            assertThat(order.getAmount()).isEqualTo(42);
            assertThat(order.getCustomer().getBirthday()).isEqualTo(LocalDate.of(2001, 12, 24));
            // The read value's type comes from the assignment target.
            String name = binder.getPropertyValue(order, "customer.name");
            assertThat(name).isEqualTo("alice");
        });
    }

    @Test
    void unknownPropertyOrUnconvertibleValueIsRejected() {
        runner.run(context -> {
            BeanPropertyBinder binder = context.getBean(BeanPropertyBinder.class);
            // A name that the nested bean does not have is rejected as not writable.
            assertThrows(NotWritablePropertyException.class,
                    () -> binder.setPropertyValue(new Order(), "customer.nickname", "x"));
            // "many" cannot be converted to int, which surfaces as a type mismatch.
            assertThrows(TypeMismatchException.class, () -> binder.setPropertyValue(new Order(), "amount", "many"));
            // An ISO date fails because only the registrar's pattern is applied.
            assertThrows(TypeMismatchException.class,
                    () -> binder.bindProperties(new Order(), Map.of("customer.birthday", "2001-12-24")));
        });
    }

    @Test
    void backsOffWhenDisabled() {
        // Setting the enabled flag to false means no binder bean is created.
        runner.withPropertyValues("infras.bean-property-binder.enabled=false")
                .run(context -> assertThat(context).doesNotHaveBean(BeanPropertyBinder.class));
    }
}
