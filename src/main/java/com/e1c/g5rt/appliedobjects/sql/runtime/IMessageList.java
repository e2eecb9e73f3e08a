/*
 * Supplies the localized error texts used by this SQL runtime, such as the missing-value,
 * wrong-name and duplicate-out-parameter errors raised by the query and result classes. Each
 * method returns one message built from its RuString template, where {0} and {1} mark the method's
 * arguments in order.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlDataType;

@Localizable
public interface IMessageList {

    /**
     * Shared instance that callers reach as IMessageList.Messages. It is created once from this
     * interface by LocalizableFactory, so the annotated methods need no hand-written
     * implementation.
     */
    public static final IMessageList Messages = (IMessageList) LocalizableFactory.create(IMessageList.class);

    @RuString("Выходной параметр с именем {0} используется в тексте запроса более одного раза.")
    String too_many_out_param_usages(String paramName);

    @RuString("Не задано значение для параметра {0}.")
    String no_value_for_parameter(String paramName);

    @RuString("Нет параметра с именем {0}.")
    String wrong_parameter_name(String paramName);

    @RuString("Не задано имя параметра.")
    String empty_parameter_name();

    @RuString("Не поддерживается задание параметров без имени. Для определения параметра используйте &имя.")
    String jdbc_style_param();

    @RuString("Параметр с именем {0} имеет неподдерживаемый тип.")
    String unsupported_parameter_type(String paramName);

    @RuString("Неверное значение имени колонки {0}.")
    String invalid_column_name(String columnName);

    @RuString("Колонка с именем {0} имеет неподдерживаемый тип.")
    String unsupported_column_name_type(String columnName);

    @RuString("Транзакция уже активна.")
    String transaction_is_already_active();

    @RuString("Работа с этим типом данных не поддерживается данным JDBC драйвером.")
    String feature_not_supported();

    @RuString("Невозможно определить тип параметра {0}, так как передано значение Null.")
    String cannot_detect_type_for_null_value(String paramName);

    /**
     * Takes the offending value and the SqlDataType it was meant to become, and fills the two
     * placeholders in that order.
     */
    @RuString("Значение \"{0}\" не может использоваться как {1}")
    String type_conversion_error(Object value, SqlDataType targetType);
}
